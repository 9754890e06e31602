/*
 * Offers a grid of preset widget layouts and hands the tapped one to the hosting configuration
 * activity. onCreateView binds the grid, fills the item list, then attaches an image adapter over
 * that list and a click listener. The click reads the item back from the adapter and passes its
 * size, columns and rows to selectSizeAndStyle, which moves the activity on. The fragment has no
 * inner levels, so it never handles back itself.
 */
package ch.garmevio.battery.core.widget_configure;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ch.garmevio.battery.core.R;
import app.model.WidgetConfig;
import app.gallery.ImageListAdapter;

public class SelectFormFragment extends AbstractSelectFragment {
    private List items = new ArrayList();
    private GridView gridView;
    private View rootView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WidgetConfig config = (WidgetConfig) parent.getAdapter().getItem(position);
            ((WidgetConfigureActivity) getActivity()).selectSizeAndStyle(
                    config.size, config.columns, config.rows);
        }
    };

    @Override
    public boolean canGoBack() {
        return false;
    }

    private void bindGridView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
    }

    @Override
    public void goBack() {
    }

    // One entry per style and orientation combination.
    private void buildItems() {
        // Clearing first keeps a repeated onCreateView from appending a second set of four
        // entries.
        items.clear();
        List integers = new ArrayList();
        integers.add(2);
        integers.add(1);
        List rows = new ArrayList();
        rows.add(2);
        rows.add(1);
        int sizeX = 1;
        int sizeY = 1;
        Iterator styleIterator = integers.iterator();

        // The outer loop runs once: the inner loops exhaust the style iterator and the return
        // follows.
        while (true) {
            while (styleIterator.hasNext()) {
                int style = (int) styleIterator.next();
                Iterator orientationIterator = rows.iterator();

                while (orientationIterator.hasNext()) {
                    int orientation = (int) orientationIterator.next();
                    WidgetConfig config = new WidgetConfig();
                    // Every entry gets a 1 by 1 size, so entries differ only in columns and rows:
                    // the first is columns 2, rows 2, the last columns 1, rows 1.
                    config.size = new Point(sizeX, sizeY);
                    config.columns = style;
                    config.rows = orientation;
                    config.layoutMode = 5;
                    config.themeIndex = 0;
                    config.themeName = null;
                    items.add(config);
                }
            }

            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_select_form, container, false);
        // Order matters: setupGrid needs gridView from bindGridView and the filled list from
        // buildItems.
        bindGridView(rootView);
        buildItems();
        setupGrid();
        return rootView;
    }

    private void setupGrid() {
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(new ImageListAdapter(getActivity(), items));
        }

        gridView.setOnItemClickListener(itemClickListener);
    }
}
