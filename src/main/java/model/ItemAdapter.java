/*
 * Shows each ListItem in the stock single-line list row, with the item's title as its text.
 */
package model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import problems.ListItem;

import java.util.List;

/**
 * One row per feedback entry, showing its title.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {
    public ItemAdapter(Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row, a TextView in simple_list_item_1, and fills it
        // with toString(); the title then overwrites that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).title);
        return view;
    }
}
