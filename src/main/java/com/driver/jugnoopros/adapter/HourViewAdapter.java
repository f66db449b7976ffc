/*
 * Labels the fixed 96 rows of a day's time column, one row per 15-minute slot. Each row position
 * is turned into an hour and minute pair, which DateUtils formats in 12-hour form.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Font;

import java.text.SimpleDateFormat;

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.ViewHolder> {


    private Activity activity;
    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");


    public HourViewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.hour_view_item, viewGroup, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.tvTime.setText(interpretTime(position));
    }

    @Override
    public int getItemCount() {
        // 96 is count of slots in a day comprising 15 minutes each
        return 96;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            Font.bind(activity, Font.REGULAR, tvTime);
        }
    }


    /**
     * Splits the slot's start time into whole hours and leftover minutes. For example, index 37 is
     * 555 minutes, giving 9 and 15, index 0 gives 0 and 0, and index 95 gives 23 and 45, so for
     * the 96 rows the hour stays within 0 to 23.
     */
    public String interpretTime(int slotIndex) {
        int SLOT_IN_MINUTES = 15;
        int minutes = SLOT_IN_MINUTES * slotIndex;
        int minutesPart = minutes % 60;
        int hoursPart = minutes / 60;

        return DateUtils.getInstance().getTimeIn12Hours(hoursPart, minutesPart);
    }


}
