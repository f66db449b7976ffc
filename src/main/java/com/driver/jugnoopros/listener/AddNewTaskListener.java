/*
 * Callbacks for adding or removing images, loading templates from a string array, validation and
 * text focus.
 */
package com.driver.jugnoopros.listener;

public interface AddNewTaskListener {
    void removeImage(int position);

    boolean checkValidation();

    void initializeTemplates(String[] taskTemplate);

    void addImage(String path);

    boolean isRequired();

    void focusEditText();
}
