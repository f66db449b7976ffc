package com.driver.jugnoopros.model;

/**
 * A barcode row of the task screen: a note row whose history entry is a barcode.
 */
public class AddBarcodeItem extends AddNoteItem {

    @Override
    public TaskHistory toTaskHistory() {
        return new TaskHistory(getId(), "barcode_added", getNote());
    }
}
