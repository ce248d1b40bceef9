package org.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renamed chart library's chart settings: only the members ChartActivity calls.
 * Text sizes, margins and pan/zoom are accepted and ignored; the axis bounds and the per-series
 * looks are used by the view.
 */
public class c {
	public double minX = Double.NaN, maxX = Double.NaN, minY = Double.NaN, maxY = Double.NaN;
	public final List<d> renderers = new ArrayList<d>();

	public void a(float size) {}
	public void b(float size) {}
	public void c(float size) {}
	public void d(float size) {}
	public void e(float size) {}
	public void a(int[] margins) {}
	public void a(boolean flag) {}
	public void a(boolean panX, boolean panY) {}

	/** X axis minimum. */
	public void a(double v) { minX = v; }
	/** X axis maximum. */
	public void b(double v) { maxX = v; }
	/** Y axis minimum. */
	public void c(double v) { minY = v; }
	/** Y axis maximum. */
	public void d(double v) { maxY = v; }

	/** Adds the look of the next series. */
	public void a(d r) {
		renderers.add(r);
	}
}
