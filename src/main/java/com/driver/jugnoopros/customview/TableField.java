package com.driver.jugnoopros.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.model.subtask.Body;
import com.driver.jugnoopros.model.subtask.Head;
import com.driver.jugnoopros.utility.Font;

/**
 * One cell of a table custom field: its column label and value. While the cell is in edit mode
 * and its column is editable, the value is typed into a field and kept as the cell's pending
 * (updated) value until the table is saved.
 */
public class TableField implements TextWatcher {

    private Body body;

    private final View view;
    private final TextView tvLabel, tvValue;
    private final EditText etValue;

    public TableField(Activity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.layout_table_field, null);
        tvLabel = (TextView) view.findViewById(R.id.tvTableFieldLabel);
        tvValue = (TextView) view.findViewById(R.id.tvTableFieldValue);
        etValue = (EditText) view.findViewById(R.id.etTableFieldValue);
        Font.bind(activity, Font.MEDIUM, tvLabel);
        Font.bind(activity, Font.REGULAR, tvValue, etValue);
    }

    public View render(Body body, Head head) {
        this.body = body;
        String value = body.getUpdatedValue() != null ? body.getUpdatedValue() : body.getVal("");
        tvLabel.setText(head.isMandatory() ? body.getHead() + " *" : body.getHead());

        boolean editable = body.isEditable() && head.isEditable();
        tvValue.setVisibility(editable ? View.GONE : View.VISIBLE);
        etValue.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            etValue.setInputType(getInputType(head.getType()));
            etValue.setText(value);
            // Attached after setText, so showing the value does not count as a change.
            etValue.addTextChangedListener(this);
        } else {
            tvValue.setText(value);
        }
        return view;
    }

    private int getInputType(String type) {
        if (Keys.TablesTask.TableDataType.NUMBER.equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (Keys.TablesTask.TableDataType.PHONE.equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_PHONE;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        body.setUpdatedValue(s.toString().trim());
    }
}
