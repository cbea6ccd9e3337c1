/*
 * An AppCompatButton that adds no behaviour; its only constructor takes attributes, as layout
 * inflation does.
 */
package com.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's solid button. */
public class MyCustomButtonSolid extends AppCompatButton {
    public MyCustomButtonSolid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
