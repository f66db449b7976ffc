/*
 * Shows the label of each custom field as one text row in a RecyclerView. Each row is inflated
 * from the verification item layout, and its text view is filled on bind. The list is held by
 * reference, so the row count follows whatever the caller's list contains when RecyclerView next
 * asks.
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
import com.driver.jugnoopros.model.CustomField;

import java.util.ArrayList;

public class VerificationDocumentsAdapter extends RecyclerView.Adapter<VerificationDocumentsAdapter.ViewHolder> {

    private Activity activity;
    private final String TAG = getClass().getSimpleName();


    ArrayList<CustomField> customFields;
    public VerificationDocumentsAdapter(final Activity activity,ArrayList<CustomField> customFields) {
        this.activity = activity;
        this.customFields=customFields;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.verification_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each row shows only the field's label; no other field data is displayed.
        holder.tvVerificationItem.setText(customFields.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }


    /**
     * Holds the single label view, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvVerificationItem;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVerificationItem = (TextView) itemView.findViewById(R.id.tvVerificationItem);

        }
    }
}
