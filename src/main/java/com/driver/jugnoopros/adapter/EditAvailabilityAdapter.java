/*
 * Drives the grid of time slots for one day on the EditAvailability screen, where each tap toggles
 * a slot between a plain and a selected form of its available or unavailable status. The adapter
 * keeps its own working list of slots and a baseline Day read from Prefs under
 * "current_day_slots". After every toggle, compare() checks the working statuses against that
 * baseline by index and tells the activity whether to show its reset and save controls. Callers
 * refresh the baseline with updateDay() and replace the working slots with reset() or
 * resetOnError().
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.EditAvailability;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.availability.Day;
import com.driver.jugnoopros.model.availability.Slot;
import com.driver.jugnoopros.utility.Prefs;

import java.util.ArrayList;
import java.util.List;

public class EditAvailabilityAdapter extends RecyclerView.Adapter<EditAvailabilityAdapter.ViewHolder> {


    private EditAvailability activity;
    /**
     * This is a separate list, but addAll copies references, so toggling a slot here changes the
     * same Slot objects the caller holds.
     */
    private List<Slot> slots = new ArrayList<>();
    /**
     * Baseline for compare(), whose slot list is read by index against slots, so it must not hold
     * more slots than slots does.
     */
    private Day day;


    public EditAvailabilityAdapter(EditAvailability activity, ArrayList<Slot> slots) {
        this.activity = activity;
        this.slots.addAll(slots);
        this.day = Prefs.with(this.activity).getObject("current_day_slots", Day.class);
    }


    public void reset(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
        notifyDataSetChanged();

    }

    /**
     * Same as reset but without notifyDataSetChanged, so rows already on screen keep their old
     * look until something triggers a rebind.
     */
    public void resetOnError(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
    }


    /**
     * Rereads the baseline, so that after the stored day changes, compare() measures edits from
     * the new stored state.
     */
    public void updateDay() {
        this.day = Prefs.with(this.activity).getObject("current_day_slots", Day.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.edit_availability_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Slot slot = slots.get(position);

        // The row background and the centre image both come from the slot's status and are set on
        // every bind, so recycled rows do not keep another slot's look.
        viewHolder.rlChild.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).background);
        viewHolder.imgLock.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).centreImageBackground);

        viewHolder.rlChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case flips a status to its partner: AVAILABLE to AVAILABLE_SELECTED and
                // back, UNAVAILABLE to UNAVAILABLE_SELECTED and back; every branch then redraws
                // all rows and rechecks for changes.
                switch (Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus())) {
                    case AVAILABLE:
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case UNAVAILABLE:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case AVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case UNAVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                }
            }
        });
    }


    /**
     * Stops at the first index whose status differs. Example: baseline [AVAILABLE, UNAVAILABLE]
     * and working [AVAILABLE_SELECTED, UNAVAILABLE] differ at index 0, so the activity gets
     * setResetSaveVisibility(true); toggling that slot back makes them equal again and passes
     * false.
     */
    public void compare() {
        Boolean equal = true;
        for (int i = 0; i < day.getSlots().size(); i++) {
            if (day.getSlots().get(i).getAvailableStatus() != slots.get(i).getAvailableStatus()) {
                equal = false;
                break;
            }
        }
        activity.setResetSaveVisibility(!equal);


    }


    @Override
    public int getItemCount() {
        return slots.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlChild;
        private ImageView imgLock;

        public ViewHolder(View itemView) {
            super(itemView);
            rlChild = (RelativeLayout) itemView.findViewById(R.id.rlChild);
            imgLock = (ImageView) itemView.findViewById(R.id.imgLock);
        }
    }
}
