/*
 * Subclass of the platform date picker with only the XML-inflation constructor, so a layout can
 * name it.
 */
package com.dalvinix.alert;

import android.content.Context;
import android.util.AttributeSet;

/** The date picker of custom_date_picker (year, month and day spinners). */
public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
