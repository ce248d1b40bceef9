package org.a.c;

/** Stand-in for the renamed chart library's per-series look: its colour (the point style is kept, not drawn). */
public class d {
	public int color = 0xFFFFFFFF;
	public org.a.a.c style;

	/** Sets the colour. */
	public void a(int color) {
		this.color = color;
	}

	/** Sets the point style. */
	public void a(org.a.a.c style) {
		this.style = style;
	}
}
