/*
 * Robolectric test of DatePickerDialog: after the picker is moved away from the initial date, the
 * positive button must pass the picker's values to OnDateSetListener and close the dialog.
 */
package com.dalvinix.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dalvinix.groupchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatePickerDialogTest {

    @Test
    public void confirmHandsThePickedDateToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[3];
        DatePickerDialog dialog = new DatePickerDialog(activity, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                picked[0] = year;
                picked[1] = monthOfYear;
                picked[2] = dayOfMonth;
            }
        }, 2000, 0, 15);
        dialog.show();

        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(1990, 5, 20);
        dialog.findViewById(R.id.alert_positive).performClick();

        assertArrayEquals(new int[] {1990, 5, 20}, picked);
        // The positive click also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
