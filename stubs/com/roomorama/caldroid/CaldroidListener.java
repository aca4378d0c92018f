/* Stand-in for the Caldroid calendar library (outside code with no usable registry artifact
 * here), with the library's callback names:
 *   onSelectDate(Date, View)    - a day cell was tapped (the Date is that day's local midnight)
 *   onLongClickDate(Date, View) - a day cell was long-pressed
 *   onChangeMonth(int, int)     - the shown month changed (month 1..12, year)
 *   onCaldroidViewCreated()     - the fragment's calendar view has been created */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /** A day was tapped. */
    public abstract void onSelectDate(Date date, View view);

    /** A day was long-pressed. */
    public void onLongClickDate(Date date, View view) {
    }

    /** The shown month changed; {@code month} is 1..12. */
    public void onChangeMonth(int month, int year) {
    }

    /** The calendar view was created. */
    public void onCaldroidViewCreated() {
    }
}
