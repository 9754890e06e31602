/*
 * Fills a list with saved calibration records, one row per StatsRecord in the given list, showing
 * duration, level change as a percentage, date and drain rate per hour. Each row is inflated anew,
 * and its ViewHolder is stored as the row's tag.
 */
package calibration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import stats.StatsRecord;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ResultAdapter extends ArrayAdapter {

    public static class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView valueView;
        public TextView percentView;
        public TextView dateView;
        public TextView rateView;
    }

    private Context context;
    private List items;
    private int layoutResId;
    private LayoutInflater inflater;

    /**
     * The list is kept as given, so getCount and getView read it directly and see later changes to
     * it.
     */
    public ResultAdapter(Context context, List items) {
        super(context, R.layout.item_layout_result, R.id.layout_result_text, items);
        this.context = context;
        this.items = items;
        this.layoutResId = R.layout.item_layout_result;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates the layout and looks up the views
        // again.
        View rootView = inflater.inflate(layoutResId, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView)rootView.findViewById(R.id.layout_result_icon);
        viewHolder.titleView = (TextView)rootView.findViewById(R.id.layout_result_title);
        viewHolder.valueView = (TextView)rootView.findViewById(R.id.layout_result_value);
        viewHolder.percentView = (TextView)rootView.findViewById(R.id.layout_result_percent);
        viewHolder.dateView = (TextView)rootView.findViewById(R.id.layout_result_date);
        viewHolder.rateView = (TextView)rootView.findViewById(R.id.layout_result_rate);
        rootView.setTag(viewHolder);
        StatsRecord result = (StatsRecord)items.get(position);
        viewHolder.icon.setImageResource(result.getIconRes());
        viewHolder.titleView.setText(result.getTitle(context));
        viewHolder.valueView.setText(Tools.formatHoursMinutesSeconds(result.duration));
        // change is a fraction, so 0.25 shows as 25%.
        viewHolder.percentView.setText(Math.round(result.change * 100.0f) + "%");

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(result.time);
        // The date comes from the record's time, with its parts joined by dots.
        viewHolder.dateView.setText(Tools.formatDateYYYY_MM_DD(calendar, "."));

        // Level change per hour in percent: a change of 0.1 over 7,200,000 ms gives 3,600,000 ×
        // 0.1 / 7,200,000 × 100 = 5, shown as "5 %/h" with up to two decimals.
        float rate = TimeUnit.HOURS.toMillis(1) * result.change / result.duration * 100.0f;
        viewHolder.rateView.setText(new DecimalFormat("###.##").format(rate) + " %/" + getContext().getString(R.string.calibrate_unit_hour));

        // Results measured while charging get a half-transparent red background (ARGB alpha 0x80),
        // and others get a transparent one.
        if(result.fake == 0) {
            viewHolder.valueView.setBackgroundColor(0);
            viewHolder.percentView.setBackgroundColor(0);
        } else {
            viewHolder.valueView.setBackgroundColor(0x80FF0000);
            viewHolder.percentView.setBackgroundColor(0x80FF0000);
        }

        return rootView;
    }
}
