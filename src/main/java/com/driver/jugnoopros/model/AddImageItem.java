package com.driver.jugnoopros.model;

import com.driver.jugnoopros.appdata.Constants;

/**
 * An image of the task's image strip: a local path or an http(s) URL, the id of its "image_added"
 * history entry ("" until the server gives one) and the state of its upload or deletion.
 */
public class AddImageItem {
    private String image;
    private String id;
    private Constants.ActionEvent event;

    /**
     * A new item counts as uploaded, as an image read from the task history is.
     */
    public AddImageItem(String image, String id) {
        this.image = image;
        this.id = id;
        this.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
