/*
 * Shows a grid of candidate widget looks and passes the tapped item's size, style and orientation
 * to the hosting WidgetConfigureActivity, which then moves to the next step. onCreateView builds
 * the candidate list before wiring up the grid, and the grid's adapter reads from that same list.
 */
package ch.garmevio.battery.core.widgets;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.WidgetFormAdapter;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigureFragmentForm extends WidgetConfigureFragment {

	private GridView mGridView;
	private View mView;

	/**
	 * listAllConfigurations rebuilds this list each time the view is created, and the adapter is
	 * given this same list.
	 */
	private List<WidgetConfiguration> mConfigurations = new ArrayList<WidgetConfiguration>();

	private AdapterView.OnItemClickListener mGridItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// The host must be a WidgetConfigureActivity or the cast fails; the item's info unit
			// fields are not passed on.
			WidgetConfiguration configuration = (WidgetConfiguration) parent
					.getAdapter().getItem(position);

			((WidgetConfigureActivity) getActivity()).onLookSelected(
					configuration.mSize, configuration.mStyle,
					configuration.mOrientation);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		// A freshly inflated grid has no adapter, so in practice one is set each time the view is
		// created.
		if (mGridView.getAdapter() == null)
			mGridView.setAdapter(new WidgetFormAdapter(getActivity(),
					mConfigurations));

		mGridView.setOnItemClickListener(mGridItemClick);
	}

	private void listAllConfigurations() {
		// Clearing first keeps a repeated onCreateView from doubling the entries.
		mConfigurations.clear();

		List<Integer> styles = new ArrayList<Integer>();
		styles.add(2);
		styles.add(1);

		List<Integer> orientations = new ArrayList<Integer>();
		orientations.add(2);
		orientations.add(1);

		// The nested loops give four 1 by 1 candidates in this order: style 2 with orientation 2,
		// then (2, 1), (1, 2) and (1, 1).
		for (int style : styles)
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

	/**
	 * This step has no inner levels, so back always makes the activity go to the previous step.
	 */
	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void goBack() {
	}
}
