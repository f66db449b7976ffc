/*
 * Lists the device's ringtone titles from RingtoneManager's cursor. A tap saves that tone's URI
 * and title through AppManager, then tells SettingsActivity to close the chooser with the title.
 * getRingtoneList fills parallel title and URI lists in cursor order, so one row position indexes
 * both. The row whose title equals the saved tone name gets the blue arrow.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.SettingsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Font;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    private ArrayList<String> mArrayList;
    private ArrayList<String> mFilteredList;
    private Context context;
    private RingtoneManager ringtoneManager;
    private ArrayList<String> ringtoneNameList;
    private ArrayList<String> ringtoneUriList;
    private Constants.AppLanguage[] appLanguages;
    private AppManager appManager;

    public RingtoneAdapter(Context context) {
        this.context = context;
        mArrayList = getRingtoneList();
        // The second call replaces ringtoneNameList and ringtoneUriList, so mFilteredList is that
        // same name list and matches ringtoneUriList index for index; mArrayList keeps the first
        // call's names.
        mFilteredList = getRingtoneList();
        appManager = AppManager.getInstance();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ringtone_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Font.bind(context, Font.LIGHT, new TextView[]{viewHolder.tvRingtone});
        viewHolder.tvRingtone.setText(mFilteredList.get(position));
        // Matching is by title, not URI, so two tones with the same title would both get the blue
        // arrow.
        if (appManager.getNotificationToneName(context).equals(mFilteredList.get(position))) {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_traingle_blue);
        } else {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_triangle_black);
        }
        viewHolder.rlRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position selects the URI and name from the parallel lists. The
                // callback below casts context, so the adapter must be built with a
                // SettingsActivity.
                appManager.setNotificationTone(context, ringtoneUriList.get(position));
                appManager.setNotificationToneName(context, ringtoneNameList.get(position));
                ((SettingsActivity) context).closeNotificationSoundChooser(viewHolder.tvRingtone.getText().toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * @return List of device Ringtones
     */
    public ArrayList<String> getRingtoneList() {
        // The cursor covers ringtone-type tones only, and each call rebuilds both lists from
        // scratch.
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        ringtoneUriList = new ArrayList<>();
        ringtoneNameList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Log.e("getRingtoneList: ", notificationTitle);
            // Each tone's URI is the cursor's URI column, a "/" and the row id, addressing that
            // one tone.
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            Log.e("getRingtoneUriList: ",notificationUri);
            ringtoneNameList.add(notificationTitle);
            ringtoneUriList.add(notificationUri);
        }
        // Closed once every row is read; an empty cursor yields empty lists and so zero rows.
        cursor.close();
        return ringtoneNameList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRingtone;
        private RelativeLayout rlRingtone;
        private ImageView imgRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            rlRingtone = (RelativeLayout) itemView.findViewById(R.id.rlRingtone);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            tvRingtone = (TextView) itemView.findViewById(R.id.tvRingtone);
        }
    }

    /**
     * Callback with the chosen ringtone's title; the row click calls the method of this name
     * directly on SettingsActivity.
     */
    public interface RingtoneSelected {
        void closeNotificationSoundChooser(String ringtoneName);
    }
}
