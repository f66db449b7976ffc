/*
 * Holds one configurable form field (label, type, raw data, fleet data, visibility and requirement
 * codes) and passes it between Android components as a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order. A screen attaches a Listener that supplies the
 * field's view and processing status. isInComplete combines that status with the required flag,
 * the app_side code and type-specific parsing of the JSON in fleet data or data to decide whether
 * the field still needs input.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.subtask.Body;
import com.driver.jugnoopros.model.subtask.Head;
import com.driver.jugnoopros.model.subtask.TableData;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomField implements Parcelable {

    private String display_name;
    private String label;
    /**
     * Kept as Object because it may hold plain text or, for Table fields, a parsed structure;
     * getData turns it back into a string.
     */
    private Object data;
    private String data_type;
    /**
     * Same Object handling as data; getFleet_data returns it as text, and it is read before data
     * when checking completeness.
     */
    private Object fleet_data;
    private ArrayList<CustomFieldDropDownItem> dropdown;
    private String value;
    /**
     * Numeric text; isMandatory counts the field as required only when Utils.toInt gives 1.
     */
    private String required;
    private boolean needsUpdate;
    private boolean needsSync;
    /**
     * Code read by isReadOnly ("Read Only" or "0") and isShow (2 hides the field).
     */
    private String app_side;
    private String updatedTimestamp;
    private String template_id;

    /**
     * Transient, so Gson skips these and they are not parceled; the Parcel constructor re-seeds
     * updatedValue from fleet data and the listener must be set again.
     */
    private transient String updatedValue;
    private transient Listener listener;

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value.
     */
    protected CustomField(Parcel in) {
        label = in.readString();
        display_name = in.readString();
        value = in.readString();
        required = in.readString();
        data_type = in.readString();
        data = in.readValue(getClass().getClassLoader());
        fleet_data = in.readValue(getClass().getClassLoader());
        app_side = in.readString();
        template_id = in.readString();
        updatedTimestamp = in.readString();
        dropdown = new ArrayList<>();
        in.readTypedList(dropdown, CustomFieldDropDownItem.CREATOR);
        needsUpdate = in.readByte() == 1;
        needsSync = in.readByte() == 1;
        // The in-progress value is not parceled, so it restarts from the fleet data just read.
        updatedValue = Utils.assign(getFleet_data());
    }

    public CustomField() {
    }

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    /**
     * Falls back to the label when display_name is null or empty.
     */
    public String getDisplayName() {
        return (display_name != null && !display_name.isEmpty()) ? display_name : Utils.assign(label);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getData_type() {
        return data_type;
    }

    public String getData() {
        // Table data is re-serialized to JSON with Gson so callers can parse it as TableData;
        // other types use toString, and null gives "".
        if (getData_type().equalsIgnoreCase("Table")) {
            Gson gson = new Gson();
            return data != null ? gson.toJson(data) : "";
        } else {
            return data != null ? data.toString() : "";
        }
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(display_name);
        dest.writeString(value);
        dest.writeString(required);
        dest.writeString(data_type);
        dest.writeValue(data);
        dest.writeValue(fleet_data);
        dest.writeString(app_side);
        dest.writeString(template_id);
        dest.writeString(updatedTimestamp);
        dest.writeTypedList(dropdown);
        dest.writeByte((byte) (needsUpdate ? 1 : 0));
        dest.writeByte((byte) (needsSync ? 1 : 0));
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    /**
     * For example, required "1" is mandatory, while "0" is not.
     */
    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    public boolean isReadOnly() {
        // "0" marks a field read-only yet still shown, since isShow hides only code 2.
        String appSide = Utils.assign(app_side);
        return (appSide.equals("Read Only") || appSide.equals("0"));
    }

    public String getTemplateName() {
        return template_id;
    }

    /**
     * Table fleet data already held as a String is returned as is; anything else is converted to
     * JSON. Unlike getData, a null non-Table value returns null rather than "".
     */
    public String getFleet_data() {
        if (getData_type().equalsIgnoreCase("Table")) {
            if (fleet_data instanceof String) {
                return fleet_data.toString();
            } else {
                Gson gson = new Gson();
                return fleet_data != null ? gson.toJson(fleet_data) : "";
            }

        } else {
            return fleet_data != null ? fleet_data.toString() : null;
        }
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    public boolean isShow() {
        return Utils.toInt(app_side) != 2;
    }

    /**
     * Both values come from the attached listener; without one they are null, and isInComplete
     * then skips the processing check.
     */
    public Object getView() {
        return listener != null ? listener.getView() : null;
    }

    public Constants.ActionEvent getStatus() {
        return listener != null ? listener.getStatus() : null;
    }

    /**
     * Checks run in order: a processing status counts as incomplete at once, then a required field
     * flagged for update with no updated value. Only after that is the field judged by its data
     * type, and each type's result also requires the field to be shown, mandatory and editable.
     */
    public boolean isInComplete() {
        Constants.ActionEvent status = getStatus();
        if (status != null && status.isProcessing()) {
            return true;
        }
        else if (isMandatory() && needsUpdate && Utils.assign(updatedValue).isEmpty()) {
            return true;
        }
        else {
            final boolean showField = isShow();
            final boolean mandatoryField = isMandatory();
            final boolean editableField = !isReadOnly();
            ArrayList<CustomFieldCheckListItem> checkListItemArrayList;
            boolean isCheckListCompleted = false;
            boolean isAllSubTaskCompleted = true;
            switch (data_type) {

                case "Checklist":
                    try {
                        // Fleet data takes precedence; the field's own data is parsed only when
                        // fleet data is null or empty.
                        if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                            checkListItemArrayList = new Gson().fromJson(getFleet_data(),
                                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                                    }.getType());
                        } else {
                            checkListItemArrayList = new Gson().fromJson(data != null ? data.toString() : "",
                                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                                    }.getType());
                        }
                        // One checked item is enough: the loop stops at the first true. For items
                        // [false, true, false] it stops on the second and the field counts as
                        // complete. An empty list leaves the flag false.
                        for (CustomFieldCheckListItem item : checkListItemArrayList) {
                            isCheckListCompleted = item.getCheck();
                            if (isCheckListCompleted) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return showField && mandatoryField && editableField && !isCheckListCompleted;


                case "Table":
                    TableData tableData;
                    try {
                        if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                            tableData = new Gson().fromJson(getFleet_data(), TableData.class);
                        } else {
                            tableData = new Gson().fromJson(getData(), TableData.class);
                        }
                        // Cells are matched to columns by position, so index must advance once per
                        // head for body.get(index) to pick that column in each row.
                        int index = 0;
                        for (Head head : tableData.getHead()) {
                            boolean mandatory = head.isMandatory() && head.isEditable();
                            for (List<Body> body : tableData.getBody()) {
                                // A status column needs every row to hold a value other than "0"
                                // or ""; other columns need a value only when the head is both
                                // mandatory and editable.
                                if (head.getType().equalsIgnoreCase("status")) {
                                    if (body.get(index).getVal("").equalsIgnoreCase("0") || body.get(index).getVal("").equalsIgnoreCase("")) {
                                        isAllSubTaskCompleted = false;
                                        break;
                                    }
                                } else {
                                    if (mandatory && body.get(index).getVal("").isEmpty()) {
                                        isAllSubTaskCompleted = false;
                                    }
                                }
                                // This stops only the row loop; the outer loop keeps going, but
                                // the flag never turns back to true, so the result stays
                                // incomplete.
                                if (!isAllSubTaskCompleted)
                                    break;
                            }
                            index++;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return showField && mandatoryField && editableField && !isAllSubTaskCompleted;

                default:
                    // Other types are incomplete only when the raw data, the fleet data and the
                    // updated value are all empty.
                    final boolean dataEmpty = Utils.assign(data != null ? data.toString() : "").isEmpty();
                    final boolean fleetEmpty = Utils.assign(getFleet_data()).isEmpty();
                    final boolean updatedEmpty = Utils.assign(updatedValue).isEmpty();


                    return showField && mandatoryField && editableField && dataEmpty && fleetEmpty && updatedEmpty;
            }

        }
    }

    @Override
    public String toString() {
        return "label: " + label + ", value: " + value + ", required: " + required + ", data_type: " + data_type + ", data: " + data + ", fleet_data: " + fleet_data + ", app_side: " + app_side + ", dropdown: " + (dropdown == null ? null : dropdown.toString()) + ", updatedValue: " + updatedValue + ", needsUpdate: " + needsUpdate;
    }

    public int getApp_side() {
        return Utils.toInt(app_side);
    }

    /**
     * Binds the field to its on-screen view and status; reflect receives a field to show.
     */
    public interface Listener {
        Object getView();

        Constants.ActionEvent getStatus();

        void reflect(CustomField customField);
    }
}
