/*
 * Feeds a spinner with rows of an icon and a label built from DialogMenuItem entries. The same row
 * view serves both the closed spinner and its dropdown.
 */
package app.battery.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.garmevio.battery.core.tools.DialogMenuItem;

import java.util.List;

/**
 * Items are DialogMenuItem entries; disabled items show grey text and their disabled icon, and cannot
 * be selected.
 */
public class IconSpinnerAdapter extends ArrayAdapter implements SpinnerAdapter {
    private LayoutInflater inflater;
    Context context;
    int layoutResId;
    List items;

    public IconSpinnerAdapter(Context context, List items) {
        // The row resource and label view ID given here are the ones getView inflates and looks up
        // again. Every item must be a DialogMenuItem, or the casts in getView and isEnabled fail.
        super(context, 2131492947, 2131296640, items);
        this.context = context;
        this.items = items;
        layoutResId = 2131492947;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
       return getView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;

        // A row is inflated only when no recycled view is passed in. The ViewHolder stored in the
        // tag saves looking up the icon and label again.
        if (row == null) {

            row = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(2131296639);
            holder.label = (TextView) row.findViewById(2131296640);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Icon, text and text color are set on every call, for both enabled and disabled items, so
        // a recycled row never keeps another item's look.
        holder.icon.setImageResource(((DialogMenuItem)items.get(position)).enabled?((DialogMenuItem)items.get(position)).imageEnabled:((DialogMenuItem)items.get(position)).imageDisabled);
        holder.label.setText(((DialogMenuItem)items.get(position)).name);
        holder.label.setTextColor(((DialogMenuItem)items.get(position)).enabled?Color.BLACK:Color.GRAY);

        return row;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    @Override
    public boolean isEnabled(int position) {
        // The value comes straight from the item's enabled flag, the same flag that picks its icon
        // and color in getView.
        return ((DialogMenuItem)items.get(position)).enabled;
    }
}
