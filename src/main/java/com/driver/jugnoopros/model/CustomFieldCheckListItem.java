package com.driver.jugnoopros.model;

/**
 * One item of a checklist custom field. check is kept as the text "true" or "false".
 */
public class CustomFieldCheckListItem {
    private String value;
    private String check;

    public String getValue() {
        return value;
    }

    public boolean getCheck() {
        return Boolean.parseBoolean(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
