// Stands in for GraphView 3.x (a small working replacement).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * setScrollable and setScalable only store flags that nothing reads, unlike GraphView, where they
 * turn on scrolling and pinch zoom. Every draw fits all points of all series into the view.
 */
public abstract class GraphView extends View {

	public static class GraphViewData {
		final double x, y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint grid = new Paint();
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] horLabels = new String[0];
	private boolean scrollable, scalable;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		text.setColor(0xFFDDDDDD);
		text.setTextAlign(Paint.Align.CENTER);
		line.setColor(0xFF33B5E5);
		line.setStrokeWidth(3);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setHorizontalLabels(String[] labels) {
		horLabels = labels != null ? labels : new String[0];
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint);

	@Override
	protected void onDraw(Canvas canvas) {
		// range over all points: minX, maxX, minY, maxY
		double[] r = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				if (d == null) continue;
				r[0] = Math.min(r[0], d.x);
				r[1] = Math.max(r[1], d.x);
				r[2] = Math.min(r[2], d.y);
				r[3] = Math.max(r[3], d.y);
			}
		}
		if (r[0] > r[1]) r = new double[] { 0, 1, 0, 1 };
		if (r[0] == r[1]) r[1] += 1;
		if (r[2] == r[3]) { r[2] -= 1; r[3] += 1; }

		float ts = style.textSize, w = getWidth();
		text.setTextSize(ts);
		grid.setColor(style.gridColor);
		float left = Math.max(text.measureText(fmt(r[2])), text.measureText(fmt(r[3]))) + ts;
		float top = ts * 2, bottom = getHeight() - ts * 1.5f, right = w - ts;
		if (title != null) canvas.drawText(title, w / 2, ts * 1.2f, text);

		int n = Math.max(2, style.numVerticalLabels);
		text.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < n; i++) {
			float y = top + (bottom - top) * i / (n - 1);
			if (style.gridStyle != GraphViewStyle.GridStyle.VERTICAL) canvas.drawLine(left, y, right, y, grid);
			canvas.drawText(fmt(r[3] - (r[3] - r[2]) * i / (n - 1)), left - ts / 3, y + ts / 3, text);
		}
		text.setTextAlign(Paint.Align.CENTER);
		int m = horLabels.length;
		for (int i = 0; i < m; i++) {
			float x = m == 1 ? (left + right) / 2 : left + (right - left) * i / (m - 1);
			if (style.gridStyle != GraphViewStyle.GridStyle.HORIZONTAL) canvas.drawLine(x, top, x, bottom, grid);
			if (horLabels[i] != null) canvas.drawText(horLabels[i], x, bottom + ts * 1.2f, text);
		}

		for (GraphViewSeries s : series) {
			float[] xs = new float[s.values.length], ys = new float[xs.length];
			int k = 0;
			for (GraphViewData d : s.values) {
				if (d == null) continue;
				xs[k] = left + (float) ((d.x - r[0]) / (r[1] - r[0])) * (right - left);
				ys[k++] = bottom - (float) ((d.y - r[2]) / (r[3] - r[2])) * (bottom - top);
			}
			drawSeries(canvas, Arrays.copyOf(xs, k), Arrays.copyOf(ys, k), line);
		}
	}

	private static String fmt(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
	}
}
