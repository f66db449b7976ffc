/*
 * Draws a schedule grid in a RecyclerView, one cell per AvailabilityCustomData. Each cell is
 * coloured by its availability status and, for busy slots, by its layout type. When the
 * Availability activity's data is in edit mode, tapping a cell opens EditAvailability for the day
 * that cell belongs to and waits for a result. updateList swaps in a new list and redraws every
 * cell.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.Availability;
import com.driver.jugnoopros.activities.EditAvailability;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.availability.AvailabilityCustomData;
import com.driver.jugnoopros.model.availability.Day;
import com.driver.jugnoopros.utility.Transition;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {
    private Availability activity;
    private ArrayList<AvailabilityCustomData> availabilityList;

    public AvailabilityAdapter(Availability activity, ArrayList<AvailabilityCustomData> availabilityList) {
        this.activity = activity;
        this.availabilityList = availabilityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the item's layout params apply, but does not attach it,
        // because the RecyclerView does that.
        View itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.availability_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AvailabilityCustomData availabilityCustomData = availabilityList.get(position);
        // A reused cell drops the lock and busy band of the slot it showed before.
        holder.imgLock.setVisibility(View.GONE);
        holder.vBusy.setBackgroundResource(0);
        // getStatusByCode turns the stored code into an enum. A status without a case leaves the
        // cell showing only the reset lock and busy band.
        switch (Constants.AvailableStatus.getStatusByCode(availabilityCustomData.getAvailableStatus())) {
            case AVAILABLE:
                holder.rlChild.setBackgroundResource(R.drawable.available_background);
                break;
            case UNAVAILABLE:
                holder.rlChild.setBackgroundResource(R.drawable.unavailable_background);
                break;
            case BUSY:
                // Busy slots are drawn according to their position within the busy block
                switch (availabilityCustomData.getLayoutType()) {
                    // Type 0 shows the lock icon and the upper band, 2 shows the lower band, and 3
                    // shows the lock on a full busy background. Any other type gets a plain
                    // busy-colour band.
                    case 0:
                        holder.imgLock.setVisibility(View.VISIBLE);
                        holder.vBusy.setBackgroundResource(R.drawable.busy_upper_background);
                        break;
                    case 2:
                        holder.vBusy.setBackgroundResource(R.drawable.busy_lower_background);
                        break;
                    case 3:
                        holder.imgLock.setVisibility(View.VISIBLE);
                        holder.rlChild.setBackgroundResource(R.drawable.busy_background);
                        break;
                    default:
                        holder.vBusy.setBackgroundResource(R.color.busy_color);
                        break;
                }
                break;
            default:
                break;
        }

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the activity's availability data is in edit mode.
                if (activity.getAvailabilityData().isEdit()) {
                    AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                    Bundle extras = new Bundle();
                    // Positions wrap around the days shown: the list holds 96 slot rows of one cell per day
                    int dayIndex = position % (availabilityList.size() / 96);
                    // The Day is stored under its class name as the key, and it must be
                    // Serializable or this cast throws ClassCastException.
                    extras.putSerializable(Day.class.getName(),
                            (Serializable) activity.getAvailabilityData().getDays().get(dayIndex));
                    Transition.transitForResult(activity, EditAvailability.class, 528, extras);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return availabilityList.size();
    }

    public void updateList(ArrayList<AvailabilityCustomData> availabilityList) {
        // The new list replaces the reference rather than being copied into the old one, and every
        // cell is rebound.
        this.availabilityList = availabilityList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlChild;
        private RelativeLayout llParent;
        View vBusy;
        private ImageView imgLock;

        public ViewHolder(View itemView) {
            super(itemView);
            rlChild = (RelativeLayout) itemView.findViewById(R.id.rlChild);
            llParent = (RelativeLayout) itemView.findViewById(R.id.llParent);
            vBusy = itemView.findViewById(R.id.vBusy);
            imgLock = (ImageView) itemView.findViewById(R.id.imgLock);
        }
    }
}
