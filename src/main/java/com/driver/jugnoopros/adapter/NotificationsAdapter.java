/*
 * Binds notification rows: a time line, an updated or deleted status label, and the customer name
 * joined to the address. The list is held by reference and each row reads its item at that
 * position; the activity supplies inflation, strings, color and fonts.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.jugnoopros.NotificationsActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.AppNotification;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

	private final String TAG = getClass().getSimpleName();

	private ArrayList<AppNotification> appNotificationList;
	private NotificationsActivity activity;

	public NotificationsAdapter(NotificationsActivity activity, @NonNull ArrayList<AppNotification> appNotificationList) {
		this.activity = activity;
		this.appNotificationList = appNotificationList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater taskItemInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View notificationsView = taskItemInflater.inflate(R.layout.layout_new_notification_item, parent, false);

		return new ViewHolder(notificationsView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		final AppNotification appNotification = appNotificationList.get(position);


		// Delivery and pick-up rows give "<time>, <date> - <type>", with the type from the job
		// type's string resource; other types show the time alone.
		if(appNotification.getJob_type() == Constants.TaskType.DELIVERY || appNotification.getJob_type() ==  Constants.TaskType.PICK_UP){
			// Keeps only the text before the first comma of the formatted date; with no comma the
			// whole string stays.
			String date = Utils.assign(appNotification.getDate()).split(",")[0];
			viewHolder.tvTaskTimeAndType.setText(appNotification.getTime()+", "+date+" - "+activity.getString(appNotification.getJob_type().resourceId));
		}else{
			viewHolder.tvTaskTimeAndType.setText(appNotification.getTime());
		}

		// Flag 4 shows the deleted label and every other flag the updated label; the color set
		// next is the same either way.
		if(appNotification.getFlag() == 4){
			viewHolder.tvTaskStatus.setText(activity.getString(R.string.deleted));
		}else{
			viewHolder.tvTaskStatus.setText(activity.getString(R.string.updated_text));
		}
		viewHolder.tvTaskStatus.setTextColor(ContextCompat.getColor(activity, R.color.status_assigned));

		// getCust_name must be non-null. Newlines are removed from the address without putting a
		// space in their place.
		if (appNotification.getCust_name().isEmpty()) {
			viewHolder.tvTaskAddress.setText(appNotification.getAddress().replaceAll("\\n", ""));
		} else {
			viewHolder.tvTaskAddress.setText(appNotification.getCust_name() +", "+appNotification.getAddress().replaceAll("\\n", ""));
		}

		Font.bind(activity, Font.REGULAR, new TextView[]{viewHolder.tvTaskStatus});
		Font.bind(activity, Font.SEMI_BOLD, new TextView[]{viewHolder.tvTaskTimeAndType});
		Font.bind(activity, Font.LIGHT, new TextView[]{viewHolder.tvTaskAddress});


	}

	@Override
	public int getItemCount() {
		return appNotificationList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tvTaskTimeAndType, tvTaskAddress, tvTaskStatus;

		public ViewHolder(View rowView) {
			super(rowView);
			tvTaskTimeAndType = (TextView) rowView.findViewById(R.id.tvTimeAndType);
			tvTaskAddress = (TextView) rowView.findViewById(R.id.tvAddress);
			tvTaskStatus = (TextView) rowView.findViewById(R.id.tvTaskStatus);
		}


	}

}
