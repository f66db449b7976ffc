/*
 * Supplies day cells for a calendar grid from a list of DateInfo entries, each pairing a DateItem
 * with its DateTasks. getView reuses inflated cells through ViewHolder and hands each one to
 * render, which highlights the day HomeActivity reports as selected, hides padding days and wires
 * a click that moves the highlight. The adapter remembers the last highlighted label in
 * tvPreviousItem so a click can clear it before marking the new day. Each selection pushes that
 * day's tasks to activity.updateCalender.
 */
package com.driver.jugnoopros.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.HomeActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.dialog.AlertDialog;
import com.driver.jugnoopros.model.DateInfo;
import com.driver.jugnoopros.model.DateItem;
import com.driver.jugnoopros.model.DateTasks;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private HomeActivity activity;
	private ArrayList<DateInfo> dateInfoList;
	/**
	 * The day label currently drawn as selected. It is set when a selected cell is rendered and
	 * when a cell is clicked, and is reset to the plain style on the next click.
	 */
	private TextView tvPreviousItem;
	private AlertDialog alertDialog;

	public CalendarAdapter(HomeActivity activity, ArrayList<DateInfo> dateInfoList) {
		this.activity = activity;
		this.dateInfoList = dateInfoList;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dateInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they only stay stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.layout_date_item, parent, false);
			holder = new ViewHolder();

			holder.tvDay = (TextView) view.findViewById(R.id.tvDay);
			holder.rlDateItem = (RelativeLayout) view.findViewById(R.id.rlDateItem);

			Font.bind(activity, Font.REGULAR, holder.tvDay);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The holder keeps the position it is bound to, so render reads the entry for this binding
		// and not whatever the recycled view showed before.
		holder.position = position;
		render(holder);

		return view;
	}

	private void render(final ViewHolder holder) {
		final DateInfo dateInfo = dateInfoList.get(holder.position);
		final DateItem dateItem = dateInfo.getDateItem();
		final DateTasks dateTasks = dateInfo.getDateTasks();

		// Rendering the selected day also sends its tasks to the activity, so every rebind of that
		// cell sends the update again.
		if (activity.isDateSelected(dateItem)) {
			holder.tvDay.setBackground(ContextCompat.getDrawable(activity, R.drawable.accent_color_oval));
			holder.tvDay.setTextColor(ContextCompat.getColor(activity, R.color.white));
			activity.updateCalender(dateTasks, dateItem.getDay());
			tvPreviousItem = holder.tvDay;
		} else {
			holder.tvDay.setBackground(null);
			holder.tvDay.setTextColor(ContextCompat.getColor(activity, R.color.black));
		}


		// Padding days from other months are disabled and hidden but still take up their grid
		// slot; a real day's cell is enabled again, as it may have shown a padding day before.
		holder.rlDateItem.setEnabled(true);
		if (dateInfo.isExtra()) {
			holder.tvDay.setTextColor(Color.LTGRAY);
			holder.rlDateItem.setEnabled(false);
			holder.rlDateItem.setVisibility(View.INVISIBLE);
		} else if (dateTasks != null) {
			if(!dateTasks.getTotal_tasks().equals("0")){
				holder.rlDateItem.setEnabled(true);

			}
			if (alertDialog != null) {
				alertDialog.dismiss();
			}

			holder.rlDateItem.setVisibility(View.VISIBLE);
		} else {
			holder.rlDateItem.setVisibility(View.VISIBLE);
		}

		holder.rlDateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tasks for this day are not loaded yet, so a wait message is shown and the
				// current highlight stays where it is.
				if (dateTasks == null) {
					Utils.snackBar(activity, activity.getString(R.string.fetching_task_please_wait), 2);
					return;
				}

				// The old highlight is cleared first; without this, two days would look selected
				// at once.
				if (tvPreviousItem != null) {
					tvPreviousItem.setBackground(null);
					tvPreviousItem.setTextColor(ContextCompat.getColor(activity, R.color.black));
				}

				tvPreviousItem = holder.tvDay;

				holder.tvDay.setBackground(ContextCompat.getDrawable(activity, R.drawable.accent_color_oval));
				holder.tvDay.setTextColor(ContextCompat.getColor(activity, R.color.white));
				activity.updateCalender(dateTasks, dateItem.getDay());
			}
		});

		holder.tvDay.setText(Integer.toString(dateItem.getDay()));
	}

	private static class ViewHolder {
		int position;
		TextView tvDay;
		RelativeLayout rlDateItem;
	}
}
