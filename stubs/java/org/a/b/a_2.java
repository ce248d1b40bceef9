package org.a.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for the renamed chart library's time series: a title and (date, value) points. */
public class a_2 {
	public final String title;
	public final List<Date> dates = new ArrayList<Date>();
	public final List<Double> values = new ArrayList<Double>();

	public a_2(String title) {
		this.title = title;
	}

	/** Adds one point. */
	public void a(Date x, double y) {
		dates.add(x);
		values.add(y);
	}
}
