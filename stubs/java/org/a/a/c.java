package org.a.a;

/** Stand-in for the renamed chart library's point style: only the value ChartActivity names. */
public enum c {
	POINT
}
