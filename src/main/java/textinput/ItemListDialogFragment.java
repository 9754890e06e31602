package textinput;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import base.AppContext;
import res.IdRes;
import res.LayoutIds;
import res.StyleIds;

public class ItemListDialogFragment extends DialogFragment {
    /**
     * These colors are plain int fields that start at 0 and are read only when the content view is
     * built, so they must be set before the dialog is created.
     */
    private int backgroundColor;
    private int headerTextColor;
    private int itemTextColor;
    private int dividerColor;
    private boolean dismissOnItemClick = true;

    /**
     * Top-level items in display order; each Group holds its own children.
     */
    private List items = new ArrayList(10);

    private View.OnClickListener itemClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((View.OnClickListener) view.getTag()).onClick(null);
            if (dismissOnItemClick) {
				dismiss();
			}
        }
    };

    private void populateItems(LayoutInflater layoutInflater, LinearLayout layout, List items) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = (Item) iterator.next();
            // Items built with enabled set to false are left out entirely; a hidden Group also
            // drops all of its children, because the recursion below is never reached.
            if (Item.isVisible(item) == false) {
				continue;
			}
            // Divider and Group both extend Item, so they are checked before the plain-item
            // branch.
            if (item instanceof Divider) {
                View dividerView = layoutInflater.inflate(LayoutIds.item_list_divider, layout, false);
                dividerView.setBackgroundColor(dividerColor);
                layout.addView(dividerView);
            } else if (item instanceof Group) {
                View groupView = layoutInflater.inflate(LayoutIds.item_list_group, layout, false);
                ((TextView) groupView.findViewById(IdRes.item_text)).setText(Item.getText(item));
                ((TextView) groupView.findViewById(IdRes.item_text)).setTextColor(headerTextColor);
                layout.addView(groupView);
                // Children are added to the same layout right after the header, which flattens
                // nesting into one column; deeper groups recurse the same way.
                populateItems(layoutInflater, layout, Group.getChildren((Group) item));
            } else {
                LinearLayout itemView = (LinearLayout) layoutInflater.inflate(LayoutIds.item_list_item, null);
                // Only clickable rows get a tag and the shared listener; the rest are drawn faded
                // at alpha 0.2 and never respond to clicks.
                if (item.clickable == true) {
                    itemView.setTag(Item.getClickListener(item));
                    itemView.setOnClickListener(itemClickListener);
                } else {
                    itemView.findViewById(IdRes.item_icon).setEnabled(false);
                    itemView.findViewById(IdRes.item_text).setEnabled(false);
                    itemView.setAlpha(0.2f);
                }

                ((ImageView) itemView.findViewById(IdRes.item_icon)).setImageResource(Item.getIconRes(item));
                ((TextView) itemView.findViewById(IdRes.item_text)).setText(Item.getText(item));
                ((TextView) itemView.findViewById(IdRes.item_text)).setTextColor(itemTextColor);

                layout.addView(itemView);
            }
        }
    }

    /**
     * Needs an attached activity to get the inflater; it is called once, from onCreateDialog.
     */
    private View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(LayoutIds.item_list_dialog, null);
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(IdRes.item_container);
        linearLayout.setBackgroundColor(backgroundColor);
        populateItems(layoutInflater, linearLayout, items);
        return dialogView;
    }

    @Override
    public void onDestroyView() {
		// While the instance is retained, clearing the dismiss message stops the view teardown
		// during a configuration change from closing the dialog.
		if (getDialog() != null  && getRetainInstance() ) {
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
		
	}


    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    
    	// Retaining the fragment keeps the in-memory items list across activity recreation, since
    	// that list is never saved to the bundle.
    	setRetainInstance(true);

        Dialog dialog = new Dialog(getActivity(), StyleIds.item_list_dialog);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDismissOnItemClick(boolean dismissOnItemClick) {
        this.dismissOnItemClick = dismissOnItemClick;
    }

    public void setHeaderTextColor(int color) {
        this.headerTextColor = color;
    }

    /**
     * Appends after the existing items; calls made after the dialog is created do not change the
     * rows already shown.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public static class Divider extends Item {
        public Divider() {
            super(null);
        }
    }
    
    public static class Group extends Item {
        /**
         * Never null: a null array gives an empty list, and the array is copied, so later changes
         * to it are not seen.
         */
        private List children;

        public Group(String title, Item[] items) {
            super(title);
            if(items != null)
            	this.children = new ArrayList(Arrays.asList(items));
            else
            	this.children = new ArrayList(10);
        }

        public Group(int titleRes, Item[] items) {
        	// The title string is resolved through AppContext when the Group is constructed.
        	this(AppContext.get().getString(titleRes), items);
        }

        static List getChildren(Group group) {
            return group.children;
        }

    }
    
    /**
     * Base entry type; Divider and Group reuse its one-argument constructor, which sets no icon
     * and no listener and leaves the item visible and clickable.
     */
    public static class Item {
        private int iconRes;
        private String text;
        private View.OnClickListener clickListener;
        private boolean visible;
        
        /**
         * Package-level so that populateItems can read it directly.
         */
        boolean clickable;

        public Item(String text) {
            this.text = text;
            this.visible = true;
            this.clickable = true;
        }

        public Item(int iconRes, String text, View.OnClickListener clickListener, boolean enabled, boolean clickable) {
            this.iconRes = iconRes;
            this.text = text;
            this.clickListener = clickListener;
            // The 'enabled' argument controls visibility: false removes the item from the list,
            // while greying a row out is what clickable set to false does.
            this.visible = enabled;
            this.clickable = clickable;
        }

        public Item(int iconRes, int textRes, View.OnClickListener clickListener, boolean enabled, boolean clickable) {
            this(iconRes, AppContext.get().getString(textRes), clickListener, enabled, clickable);
        }

        public Item(int iconRes, String text, View.OnClickListener clickListener) {
            this(iconRes, text, clickListener, true, true);
        }

        public Item(int iconRes, int textRes, View.OnClickListener clickListener) {
            this(iconRes, AppContext.get().getString(textRes), clickListener);
        }


        static int getIconRes(Item item) {
            return item.iconRes;
        }

        static View.OnClickListener getClickListener(Item item) {
            return item.clickListener;
        }

        static String getText(Item item) {
            return item.text;
        }

        static boolean isVisible(Item item) {
            return item.visible;
        }
    }


}
