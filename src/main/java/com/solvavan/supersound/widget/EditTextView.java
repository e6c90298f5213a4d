package com.solvavan.supersound.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field for file names. setDefaultMaxLengthLimit caps the input at DEFAULT_MAX_LENGTH
 * characters, so a name plus its extension stays within the file system's limit.
 */
public class EditTextView extends AppCompatEditText {
    public static final int DEFAULT_MAX_LENGTH = 100;

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultMaxLengthLimit() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_MAX_LENGTH)});
    }
}
