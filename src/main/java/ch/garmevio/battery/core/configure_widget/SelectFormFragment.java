/*
 * Shows a grid of widget look choices as previews. onCreateView inflates the layout, rebuilds the
 * configuration list and attaches a FormAdapter. Tapping a cell passes that configuration's size,
 * style and orientation to the host WidgetConfigureActivity through onLookSelected. The fragment
 * has no inner navigation, so canGoBack is always false and the activity steps back instead.
 */
package ch.garmevio.battery.core.configure_widget;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.widgets.WidgetConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SelectFormFragment extends AbstractSelectFragment {

	private GridView mGridView;
	private View mView;
	private List<WidgetConfiguration> mConfigurations = new ArrayList<WidgetConfiguration>();

	public SelectFormFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view itself.
		mView = inflater.inflate(R.layout.widget_configure_fragment_form,
				container, false);

		findViews(mView);

		listAllConfigurations();
		updateGrid();

		return mView;
	}

	private void findViews(View view) {
		mGridView = (GridView) view.findViewById(R.id.mGridView);
	}

	private void updateGrid() {
		// The adapter is set only when the grid has none. It shares mConfigurations, which
		// listAllConfigurations clears and refills in place instead of replacing.
		if (mGridView.getAdapter() == null) {
			mGridView.setAdapter(new FormAdapter(getActivity(), mConfigurations));
		}
		mGridView.setOnItemClickListener(mGridItemClick);
	}

	private AdapterView.OnItemClickListener mGridItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast below requires the host to be a WidgetConfigureActivity; any other host
			// throws ClassCastException on tap.
			WidgetConfiguration configuration = (WidgetConfiguration) parent.getAdapter().getItem(position);
			((WidgetConfigureActivity) getActivity()).onLookSelected(configuration.mSize, configuration.mStyle, configuration.mOrientation);
		}
	};

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void goBack() {}

	/* **********************************************************************************************************
	 * ******************************************** Data
	 * **************************************
	 * **************************************************************
	 * ************************
	 */

	private void listAllConfigurations() {
		// Clearing first stops a repeated onCreateView from adding the four entries twice.
		mConfigurations.clear();

		List<Integer> styles = new ArrayList<Integer>();
		styles.add(2);
		styles.add(1);

		List<Integer> orientations = new ArrayList<Integer>();
		orientations.add(2);
		orientations.add(1);

		// The nested loops build four 1×1 entries as (style, orientation): (2,2), (2,1), (1,2),
		// (1,1). onLookSelected reads only size, style and orientation, so the fixed unit type 5
		// and code 0 go only into the preview.
		for (int style : styles) {
			for (int orientation : orientations) {
				WidgetConfiguration configuration = new WidgetConfiguration();
				configuration.mSize = new Point(1, 1);
				configuration.mStyle = style;
				configuration.mOrientation = orientation;
				configuration.mInfoUnitType = 5;
				configuration.mInfoUnitCode = 0;
				mConfigurations.add(configuration);
			}
		}
	}

}
