/*
 * Lets the user pick a unit from a tree of groups, drilling into nested dialogs. A root instance
 * builds its top group from the placement in its arguments. Tapping a subgroup opens a new
 * instance for that group; its picks come back through internalListener, which forwards them to
 * this fragment's listener and dismisses this fragment. Tapping a leaf forwards it to listener and
 * dismisses the fragment when it is shown as a dialog. Back moves to the parent group where one
 * exists, otherwise closes.
 */
package ch.garmevio.battery.core.widget_configure;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.garmevio.battery.core.R;
import app.info2.UnitListAdapter;
import app.info2.UnitGroup;
import app.info2.UnitSections;
import app.info2.Unit;

import java.util.List;

public class SelectUnitFragment extends AbstractSelectFragment {
    private UnitGroup currentGroup;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Unit item = (Unit) parent.getAdapter().getItem(position);
            if (item instanceof UnitGroup) {
                // The child gets internalListener rather than listener, so a pick in a nested
                // dialog is passed up level by level, each level dismissing itself.
                SelectUnitFragment frag = SelectUnitFragment.newGroupInstance((UnitGroup) item);
                frag.setListener(internalListener);
                frag.show(getFragmentManager(), "tag");
            } else {
                if (listener != null) {
                    listener.onUnitSelected(item);
                }

                if (getShowsDialog()) {
                    dismiss();
                }

            }
        }
    };
    /**
     * True for instances made by newGroupInstance; such a dialog never walks to its parent group
     * on back but is dismissed, revealing the one beneath.
     */
    private boolean isGroupView;
    private OnUnitSelectedListener internalListener = this::onItemPicked;
    private OnUnitSelectedListener listener;

    private void bindListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
    }

    @Override
    public boolean canGoBack() {
        return currentGroup.getParent() != null && !isGroupView;
    }

    @Override
    public void goBack() {
        if (currentGroup.getParent() != null) {
            showGroup(currentGroup.getParent());
        }
    }

    private void onItemPicked(Unit unit) {
        // Without a listener the pick is dropped and this fragment stays open.
        if (listener != null) {
            listener.onUnitSelected(unit);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (canGoBack()) {
                    goBack();
                } else {
                    dismiss();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DefaultTheme);
        // Retained so the fields, which newGroupInstance sets directly instead of through
        // arguments, survive a configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.dialog_select_unit, container, false);
        bindListView(rootView);
        // Only the root instance has arguments. A group instance already has currentGroup, and a
        // retained instance keeps the group it last showed.
        if (currentGroup == null && getArguments() != null) {
            UnitSections.Placement purpose = (UnitSections.Placement) getArguments().get("purposeKey");
            currentGroup = UnitSections.buildSections(getActivity(), purpose);
        }

        if (currentGroup != null) {
            showGroup(currentGroup);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // With the dismiss message cleared, tearing down the retained instance's view does not
            // report the dialog as dismissed to the fragment.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public static SelectUnitFragment newGroupInstance(UnitGroup group) {
        SelectUnitFragment fragment = new SelectUnitFragment();
        fragment.currentGroup = group;
        fragment.isGroupView = true;
        return fragment;
    }

    public static SelectUnitFragment newInstance(UnitSections.Placement purpose) {
        SelectUnitFragment fragment = new SelectUnitFragment();
        Bundle args = new Bundle();
        args.putSerializable("purposeKey", purpose);
        fragment.setArguments(args);
        return fragment;
    }

    private void showGroup(UnitGroup group) {
        currentGroup = group;
        List items = group.getItems();
        // A group without items keeps whatever adapter the list already has.
        if (items != null) {
            listView.setAdapter(new UnitListAdapter(getActivity(), items));
        }

        listView.setOnItemClickListener(itemClickListener);
    }

    public void setListener(OnUnitSelectedListener listener) {
        this.listener = listener;
    }
    public interface OnUnitSelectedListener {
        void onUnitSelected(Unit selection);
    }
}
