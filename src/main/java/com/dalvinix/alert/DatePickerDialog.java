/*
 * A date-picking dialog built on BaseAlertDialog. It inflates custom_date_picker, sets the picker
 * to the given date and places it in the dialog body. The negative button only closes the dialog.
 * The positive button reads the picker and reports the date to the listener, and then the base
 * class dismisses the dialog.
 */
package com.dalvinix.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvinix.groupchat.R;

/** Picks a date; "确定" hands it (year, 0-based month, day) to the listener. */
public class DatePickerDialog extends BaseAlertDialog {

    public DatePickerDialog(Context context, final OnDateSetListener listener, int year, int month, int day) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, null);
        final DatePicker picker = (DatePicker) view.findViewById(R.id.date_picker);
        // The month is 0-based here too, so passing 0 selects January.
        picker.updateDate(year, month, day);
        setContentLayout(view);
        setButton(BUTTON_NEGATIVE, "取消", null);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed into a spinner, so the getters
                // below return it.
                picker.clearFocus();
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
    }
}
