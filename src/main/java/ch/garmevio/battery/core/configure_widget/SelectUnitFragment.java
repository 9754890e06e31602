/*
 * Lets the user pick an info unit. The list is either a root of folder entries that open the
 * estimation or additional lists, or one flat list of both. mFolder records which list is shown,
 * and canGoBack and goBack use it for back navigation. Picking a non-folder unit reports its type
 * and code to the registered listener and dismisses the fragment when it is shown as a dialog.
 * listAllUnits must run before showFolder, since showFolder reads the loaded lists.
 */
package ch.garmevio.battery.core.configure_widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitAdditional;
import ch.garmevio.battery.core.adapters.InfoUnitCategory;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitFragment extends AbstractSelectFragment {

	// FOLDERS
	private static final int FOLDER_ROOT = 1;
	/**
	 * Folder numbers double as the InfoUnit codes of root folder entries; the click listener
	 * compares unit.code with them.
	 */
	private static final int FOLDER_ESTIMATION = 2;
	private static final int FOLDER_ADDITIONAL = 3;
	private static final int FOLDER_ALL = 4;
	
	// create method
	public static SelectUnitFragment newInstance_FolderAll() {
		// The "startFolder" argument opens the combined list; a fragment built without arguments
		// opens at the root.
		SelectUnitFragment w = new SelectUnitFragment();
		Bundle b = new Bundle();
		b.putInt("startFolder", FOLDER_ALL);
		w.setArguments(b);
		return w;
	}
	
	// event fired when INFO UNIT selected
	private OnUnitSelectedListener mUnitSelectedListener;
	public interface OnUnitSelectedListener {
		/**
		 * Called with the chosen unit's type and code; folder entries never reach it.
		 */
		public void onUnitSelected(int infoUnitType, int InfoUnitCode);
	}
	public void setUnitSelectedListener(OnUnitSelectedListener listener) {
		mUnitSelectedListener = listener;
	}

	// root unit list
	private List<InfoUnit> mRoot;

	// where we are in folders
	private int mFolder;

	// other subfolders
	private List<InfoUnit> mEstimationInfoUnits;
	private List<InfoUnit> mAdditionalInfoUnits;

	// fragment's view
	private ListView mListView;
	private View mView;

	public SelectUnitFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// getDialog() returns null when the fragment is embedded in a layout, so the title is
		// removed only in dialog mode.
		if (getShowsDialog()) {
	        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// inflate view
		mView = inflater.inflate(R.layout.widget_configure_fragment_unit, container, false);

		// find view elements
		findViews(mView);

		// Loads all lists before showFolder reads them.
		listAllUnits();
		// getArguments() is null when the fragment comes from its constructor or a layout, so that
		// case falls back to the root.
		if (getArguments() != null && getArguments().getInt("startFolder") == FOLDER_ALL)
			showFolder(FOLDER_ALL);
		else 
			showFolder(FOLDER_ROOT);
		return mView;
	}
	
	private void findViews(View view) {
		mListView = (ListView) view.findViewById(R.id.mListView);
	}

	private void showFolder(int folder) {
		
		mFolder = folder;
		
		List<InfoUnit> units = null;
		
		// For an unknown folder number, units stays null and the current adapter is kept, but
		// mFolder still takes the new value.
		if (folder == FOLDER_ROOT) units = mRoot;
		if (folder == FOLDER_ESTIMATION) units = mEstimationInfoUnits;
		if (folder == FOLDER_ADDITIONAL) units = mAdditionalInfoUnits;
		// A new list is built on each call, estimation units first and then additional ones, so
		// the source lists are never changed; 50 is only an initial capacity.
		if (folder == FOLDER_ALL) {
			units = new ArrayList<InfoUnit>(50);
			units.addAll(mEstimationInfoUnits);
			units.addAll(mAdditionalInfoUnits);
		}
		
		// Rows get white, larger text only in the root folder.
		if (units != null)
			mListView.setAdapter(new InfoUnitAdapter(getActivity(), units, (folder == FOLDER_ROOT)));
		
		// The same listener instance is set again on each folder change.
		mListView.setOnItemClickListener(mListItemClick);
	}

	private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			InfoUnit unit = (InfoUnit) parent.getAdapter().getItem(position);

			// type 1 is a folder; its code names the subfolder
			if (unit.getType() == 1) {
				// A folder entry whose code matches neither subfolder does nothing when tapped.
				if (unit.code == FOLDER_ESTIMATION) {
					showFolder(FOLDER_ESTIMATION);
				}
				if (unit.code == FOLDER_ADDITIONAL) {
					showFolder(FOLDER_ADDITIONAL);
				}
			} else {
				// With no listener set, the pick is dropped, but the dialog is still dismissed.
				if (mUnitSelectedListener != null)
					mUnitSelectedListener.onUnitSelected(unit.getType(), unit.code);
				if (getShowsDialog())
					dismiss();
			}
		}
	};

	// AbstractSelectFragment functions
	
	@Override
	public boolean canGoBack() {
		// True in every folder but the root; goBack returns to the root only from the estimation
		// or additional folder.
		return (mFolder != FOLDER_ROOT);
	}

	@Override
	public void goBack() {
		if (mFolder == FOLDER_ESTIMATION || mFolder == FOLDER_ADDITIONAL) {
			showFolder(FOLDER_ROOT);
		}
	}

	/* **********************************************************************************************************
	 * ******************************************** Data
	 * **************************************
	 * **************************************************************
	 * ************************
	 */

	private void listAllUnits() {
		// Needs an attached activity, since all three lists are built from getActivity().
		mRoot = InfoUnitCategory.listWidgetRootCategories(this.getActivity());
		mEstimationInfoUnits = InfoUnitEstimation.listUnits(this.getActivity());
		mAdditionalInfoUnits = InfoUnitAdditional.listUnits(this.getActivity(), false);
	}
	
}
