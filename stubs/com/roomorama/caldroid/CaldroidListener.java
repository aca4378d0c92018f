/* Stand-in for the Caldroid calendar library (outside code with no usable registry artifact
 * here). The app calls it through short (obfuscated) member names, which this stand-in keeps:
 *   a(Date, View)  - a day cell was tapped (the Date is that day's local midnight)
 *   b(Date, View)  - a day cell was long-pressed
 *   a(int, int)    - the shown month changed (month 1..12, year)
 *   a()            - the fragment's calendar view has been created */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /** A day was tapped. */
    public abstract void a(Date date, View view);

    /** A day was long-pressed. */
    public void b(Date date, View view) {
    }

    /** The shown month changed; {@code month} is 1..12. */
    public void a(int month, int year) {
    }

    /** The calendar view was created. */
    public void a() {
    }
}
