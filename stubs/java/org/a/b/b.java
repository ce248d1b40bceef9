package org.a.b;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the renamed chart library's data set: the series to draw. */
public class b {
	public final List<a_2> series = new ArrayList<a_2>();

	/** Adds a series. */
	public void a(a_2 s) {
		series.add(s);
	}
}
