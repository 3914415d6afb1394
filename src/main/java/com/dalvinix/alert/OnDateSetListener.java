/*
 * A single callback that receives the picker and the chosen date.
 */
package com.dalvinix.alert;

/** Told the picked date; month is 0-based, as in Calendar. */
public interface OnDateSetListener {
    void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
