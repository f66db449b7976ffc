package com.driver.jugnoopros.model.subtask;

/**
 * A column of a table field. type is one of Keys.TablesTask.TableDataType ("text", "phone",
 * "status", "number", "location"); a "status" column holds "0" open, "1" completed, "2" cancelled.
 */
public class Head {
    private String type;
    private boolean mandatory;
    private boolean editable;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEditable() {
        return editable;
    }
}
