package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the renamed chart library's chart view: draws each series it is given as a plain
 * line, scaled to the settings' axis bounds (or to the data where a bound is unset).
 */
public class b_2 extends View {
	private final org.a.b.b dataset;
	private final org.a.c.c settings;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public b_2(Context context, org.a.b.b dataset, org.a.c.c settings) {
		super(context);
		this.dataset = dataset;
		this.settings = settings;
		paint.setStrokeWidth(2f);
		// Drawn on black, as charts of this kind are, so the white series the code picks shows.
		setBackgroundColor(0xFF000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int s = 0; s < dataset.series.size(); s++) {
			org.a.b.a_2 series = dataset.series.get(s);
			int n = series.dates.size();
			if (n == 0) continue;
			double[] xs = new double[n], ys = new double[n];
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (int i = 0; i < n; i++) {
				xs[i] = series.dates.get(i).getTime();
				ys[i] = series.values.get(i);
				minX = Math.min(minX, xs[i]);
				maxX = Math.max(maxX, xs[i]);
				minY = Math.min(minY, ys[i]);
				maxY = Math.max(maxY, ys[i]);
			}
			if (!Double.isNaN(settings.minX)) minX = settings.minX;
			if (!Double.isNaN(settings.maxX)) maxX = settings.maxX;
			if (!Double.isNaN(settings.minY)) minY = settings.minY;
			if (!Double.isNaN(settings.maxY)) maxY = settings.maxY;
			double w = getWidth(), h = getHeight();
			double sx = maxX > minX ? w / (maxX - minX) : 0, sy = maxY > minY ? h / (maxY - minY) : 0;
			paint.setColor(s < settings.renderers.size() ? settings.renderers.get(s).color : 0xFFFFFFFF);
			float px = 0, py = 0;
			for (int i = 0; i < n; i++) {
				float x = (float) ((xs[i] - minX) * sx);
				float y = (float) (h - (ys[i] - minY) * sy);
				if (i > 0) canvas.drawLine(px, py, x, y, paint);
				px = x;
				py = y;
			}
		}
	}
}
