/*
 * Binds HM records to rows showing the file name, a shortened update time and the file size.
 * updateList swaps in a new list reference and triggers a refresh. getView reuses inflated rows
 * through the ViewHolder kept in the view tag and passes each time string through formatTime.
 */
package com.garberia.radarbasic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.util.entity.HM;

import java.util.List;

public class HistoricalAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<HM> lis;

    public HistoricalAdapter(Context context, List<HM> lis) {
        super();
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.lis = lis;
    }

    public void updateList(List<HM> lis) {
        this.lis = lis;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lis.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lis.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the item layout's root layout_ attributes are not
            // applied from a parent.
            convertView = mLayoutInflater.inflate(R.layout.garberia_activity_historicalrecode_item, null);
            viewHolder.tv_titile = (TextView) convertView.findViewById(R.id.his_title_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.his_title_recordtime);
            viewHolder.his_file_size = (TextView) convertView.findViewById(R.id.his_file_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String times = lis.get(position).gettUpdateTime();
        String newTime = formatTime(context, times);
        viewHolder.tv_titile.setText(lis.get(position).gettFileName());
        viewHolder.tv_time.setText(newTime);
        viewHolder.his_file_size.setText(lis.get(position).gettFileSize());
        return convertView;
    }

    class ViewHolder {
        TextView tv_titile;
        TextView tv_time;
        TextView his_file_size;
    }

    /**
     * Takes characters 5–6 followed by the month label, characters 8–9 followed by the day label,
     * then from index 11 up to seven characters before the end. For a 26-character input that last
     * part is characters 11 to 18, eight characters in all.
     */
    public static String formatTime(Context context, String time) {
        String formatTime = null;
        try {
            formatTime = time.substring(5, 7) + context.getString(R.string.bologicalradar_history_calendar_month) + time.substring(8, 10)
                    + context.getString(R.string.bologicalradar_history_calendar_day) + " " + time.substring(11, time.length() - 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTime;
    }
}
