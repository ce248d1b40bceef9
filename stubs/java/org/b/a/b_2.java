package org.b.a;

import java.util.Calendar;

/**
 * Stand-in for an outside date-time library's 'now' value, over java.util.Calendar.
 */
public class b_2 {

    private final Calendar now = Calendar.getInstance();

    public static b_2 a_() {
        return new b_2();
    }

    /** Year. */
    public int c() {
        return now.get(Calendar.YEAR);
    }

    /** Month, 1 to 12. */
    public int e() {
        return now.get(Calendar.MONTH) + 1;
    }

    /** Day of the month. */
    public int f() {
        return now.get(Calendar.DAY_OF_MONTH);
    }

    /** Hour of the day. */
    public int g() {
        return now.get(Calendar.HOUR_OF_DAY);
    }

    /** Minute. */
    public int h() {
        return now.get(Calendar.MINUTE);
    }

    /** Day of the year. */
    public int i() {
        return now.get(Calendar.DAY_OF_YEAR);
    }

    /** Second. */
    public int j() {
        return now.get(Calendar.SECOND);
    }

    /** Week of the year. */
    public int k() {
        return now.get(Calendar.WEEK_OF_YEAR);
    }

    /** Millisecond. */
    public int l() {
        return now.get(Calendar.MILLISECOND);
    }
}
