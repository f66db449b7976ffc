/*
 * Shows one tappable date per RecyclerView row on the Availability screen. Each row takes its text
 * and blocked colour from the DateData list passed in, and is enabled only while the screen's
 * availability data reports edit mode. A tap looks up the Day at the same index in the screen's
 * availability data and opens EditAvailability for a result. The DateData list and that Day list
 * must therefore keep the same order and length.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.Availability;
import com.driver.jugnoopros.activities.EditAvailability;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.model.availability.DateData;
import com.driver.jugnoopros.model.availability.Day;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;

import java.util.ArrayList;

public class DateViewAdapter extends RecyclerView.Adapter<DateViewAdapter.ViewHolder> {


    private Availability activity;
    private ArrayList<DateData> arrayListDates;


    public DateViewAdapter(Availability activity, ArrayList<DateData> mArrayList) {
        this.activity = activity;
        this.arrayListDates = mArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.date_view_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final DateData dateData = arrayListDates.get(position);
        viewHolder.tvDate.setText(dateData.getDate());
        // The colour is set on every bind, blocked or not, because RecyclerView reuses row views
        // and a recycled row would otherwise keep the previous date's colour.
        viewHolder.tvDate.setTextColor(dateData.isDayBlocked() ? ContextCompat.getColor(activity, R.color.day_blocked_color) : ContextCompat.getColor(activity, R.color.date_color));
        // A disabled TextView does not fire its click listener, so outside edit mode tapping a
        // date does nothing.
        viewHolder.tvDate.setEnabled(activity.getAvailabilityData().isEdit());
        viewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                Bundle bundle = new Bundle();
                // The Day is read by row position from the activity's data at tap time, not from
                // dateData, and is put into the bundle under the Day class name; 528 goes with it
                // to Transition.transitForResult.
                bundle.putSerializable(Day.class.getName(), activity.getAvailabilityData().getDays().get(position));
                Transition.transitForResult(activity, EditAvailability.class, 528, bundle);
            }
        });

    }


    @Override
    public int getItemCount() {
        return arrayListDates.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            Font.bind(activity, Font.REGULAR, tvDate);
        }
    }
}
