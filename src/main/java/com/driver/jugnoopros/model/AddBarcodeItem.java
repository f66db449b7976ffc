package com.driver.jugnoopros.model;

/**
 * A barcode row of the task screen: its text, the id of its history entry once saved, and whether it reached the server (or
 * the offline store). information is the hint shown on the row, such as "Retry".
 */
public class AddBarcodeItem {
    private String note = "";
    private String id;
    private boolean uploaded;
    private String information;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    /**
     * The history entry this row stands for.
     */
    public TaskHistory toTaskHistory() {
        return new TaskHistory(id, "barcode_added", note);
    }
}
