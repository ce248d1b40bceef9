package org.a;

import android.content.Context;

/** Stand-in for the renamed chart library's factory: builds the chart view for a data set. */
public class a_2 {
	/** Returns a view drawing the data set as lines; the date format is accepted and not used. */
	public static b_2 a(Context context, org.a.b.b dataset, org.a.c.c settings, String dateFormat) {
		return new b_2(context, dataset, settings);
	}
}
