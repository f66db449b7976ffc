package com.driver.jugnoopros.plugin;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field of the profile form: an AppCompat edit text, so the Utils field helpers (get,
 * isEmpty, areEmpty, setErrorOn) work on it like on any EditText.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
