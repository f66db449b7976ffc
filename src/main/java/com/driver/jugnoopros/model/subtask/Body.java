package com.driver.jugnoopros.model.subtask;

/**
 * A cell of a table field: its column's label (head) and its value. editable and updatedValue
 * (the value being typed; null when untouched) live only on the screen and are not sent.
 */
public class Body {
    private String head;
    private String val;
    private transient boolean editable;
    private transient String updatedValue;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getVal(String defaultValue) {
        return val != null ? val : defaultValue;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }
}
