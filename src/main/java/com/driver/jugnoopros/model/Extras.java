/*
 * Passes a task's extra content, the invoice HTML, between Android components as a Parcelable,
 * with writeToParcel and the Parcel constructor handling its one string field.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra content of a task, such as its invoice as an HTML page.
 */
public class Extras implements Parcelable {
    public static final Creator<Extras> CREATOR = new Creator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel in) {
            return new Extras(in);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };
    private String invoice_html;

    protected Extras(Parcel in) {
        invoice_html = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoice_html);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the HTML as stored; when a null string was parcelled, this returns null.
     */
    public String getInvoice_html() {
        return invoice_html;
    }
}
