/*
 * Lets the user pick what a widget shows from a two-level list: a root list of categories and two
 * sub-lists, all loaded once when the view is created. mFolder records which list is showing.
 * Tapping a category switches lists, while tapping any other entry reports its type and code to
 * WidgetConfigureActivity. The back hooks return from a sub-list to the root before the activity
 * goes back a step.
 */
package ch.garmevio.battery.core.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitAdapter;
import ch.garmevio.battery.core.adapters.InfoUnitAdditional;
import ch.garmevio.battery.core.adapters.InfoUnitCategory;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;

import java.util.List;

public class WidgetConfigureFragmentInfoUnit extends WidgetConfigureFragment {

	/**
	 * Folder ids; the two sub-folder values are also the codes of the root categories that open
	 * them.
	 */
	private static final int FOLDER_ROOT = 1;
	private static final int FOLDER_ESTIMATION = 2;
	private static final int FOLDER_ADDITIONAL = 3;

	private ListView mListView;
	private View mView;

	private List<InfoUnit> mRoot;
	private List<InfoUnit> mEstimationInfoUnits;
	private List<InfoUnit> mAdditionalInfoUnits;
	/**
	 * Every updateGrid call sets this, and canGoBack and goBack read it.
	 */
	private int mFolder;

	private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {

			InfoUnit unit = (InfoUnit) parent.getAdapter().getItem(position);

			// Type 1 is a category that opens a sub-folder
			if (unit.getType() == 1) {
				// A category whose code matches neither sub-folder does nothing when tapped.
				if (unit.code == FOLDER_ESTIMATION)
					updateGrid(FOLDER_ESTIMATION);
				if (unit.code == FOLDER_ADDITIONAL)
					updateGrid(FOLDER_ADDITIONAL);
			} else {
				((WidgetConfigureActivity) getActivity()).onInfoUnitSelected(
						unit.getType(), unit.code);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.widget_configure_fragment_info_unit,
				container, false);

		findViews(mView);

		// The lists must be loaded before the first updateGrid call, which reads them.
		listAllEstimationUnits();

		updateGrid(FOLDER_ROOT);

		return mView;
	}

	private void findViews(View view) {
		mListView = (ListView) view.findViewById(R.id.mListView);
	}

	private void updateGrid(int folder) {
		// mFolder changes even when the matching list is null, and in that case the previous
		// adapter stays in place.
		mFolder = folder;

		List<InfoUnit> units = null;

		if (folder == FOLDER_ROOT)
			units = mRoot;
		if (folder == FOLDER_ESTIMATION)
			units = mEstimationInfoUnits;
		if (folder == FOLDER_ADDITIONAL)
			units = mAdditionalInfoUnits;

		// The last argument is true only for the root list.
		if (units != null)
			mListView.setAdapter(new InfoUnitAdapter(getActivity(), units,
					folder == FOLDER_ROOT));

		mListView.setOnItemClickListener(mListItemClick);
	}

	/**
	 * Loads all three lists, not only the estimation units.
	 */
	private void listAllEstimationUnits() {

		mRoot = InfoUnitCategory.listWidgetRootCategories(getActivity());

		mEstimationInfoUnits = InfoUnitEstimation.listUnits(getActivity());

		mAdditionalInfoUnits = InfoUnitAdditional.listUnits(getActivity(),
				false);

	}

	@Override
	public boolean canGoBack() {
		// True in either sub-list, so a back press there returns to the root; at the root, the
		// activity goes back a step instead.
		return mFolder != FOLDER_ROOT;
	}

	@Override
	public void goBack() {

		if (mFolder == FOLDER_ESTIMATION || mFolder == FOLDER_ADDITIONAL)
			updateGrid(FOLDER_ROOT);
	}
}
