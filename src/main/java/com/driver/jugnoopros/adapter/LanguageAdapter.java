/*
 * Lists the app's languages on the settings screen, one row per Constants.AppLanguage value in
 * declared order. Each row's text comes from that value's name. A tap maps the row position
 * straight back into the same values array, logs the choice, and applies that language's code
 * through AppManager. It then reports the chosen text to the hosting SettingsActivity.
 */
package com.driver.jugnoopros.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.SettingsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.utility.Font;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private AppManager appManager;
    private ArrayList<String> mArrayList;
    private ArrayList<String> mFilteredList;
    private Context context;
    private Constants.AppLanguage language;
    private Constants.AppLanguage[] appLanguages;

    /**
     * getLanguageList() runs once, for both lists. It also logs "setting_select_language" and
     * sets appManager and appLanguages, which the click handler relies on.
     */
    public LanguageAdapter(Context context) {


        this.mArrayList = getLanguageList();
        // Both fields point at the same list and nothing here filters it, so row positions stay
        // aligned with appLanguages.
        this.mFilteredList = mArrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_row, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        Font.bind(context, Font.LIGHT, viewHolder.tvLanguage);
        viewHolder.tvLanguage.setText(mFilteredList.get(position));

        viewHolder.llLanguageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works only because mFilteredList holds names in the same order as
                // appLanguages: position 2 shows appLanguages[2].name and selects appLanguages[2].
                language = appLanguages[position];
                Bundle params = new Bundle();
                params.putString("language_selected", viewHolder.tvLanguage.getText() + "");
                AppManager.getInstance().logFirebaseEvent("setting_select_language_selected", params);
                // The context is cast to SettingsActivity on the next line, so this adapter must
                // be created with that activity as its context, or the tap throws
                // ClassCastException after the language has already been set.
                appManager.setLanguage(context, language.code);
                ((SettingsActivity) context).onLanguageSelected(viewHolder.tvLanguage.getText().toString());

            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llLanguageRow;
        private TextView tvLanguage;

        public ViewHolder(View view) {
            super(view);

            llLanguageRow = (LinearLayout) view.findViewById(R.id.layout_language_row);
            tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);

        }
    }

    /**
     * Callback that receives the display text of the chosen language.
     */
    public interface LanguageSelected {
        void onLanguageSelected(String language);
    }

    /**
     * Names are added in values() order, so index j of the returned list matches appLanguages[j];
     * calling this again logs the event again and refreshes both fields.
     */
    public ArrayList<String> getLanguageList() {
        appManager = AppManager.getInstance();
        AppManager.getInstance().logFirebaseEvent("setting_select_language");
        appLanguages = Constants.AppLanguage.values();

        ArrayList<String> arrayList = new ArrayList<>();
        for (int j = 0, length = appLanguages.length; j < length; j++) {
            Constants.AppLanguage appLanguage = appLanguages[j];
            arrayList.add(appLanguage.name);
        }
        return arrayList;
    }
}
