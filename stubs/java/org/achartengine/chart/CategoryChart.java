/*
 * Stand-in for the chart library's charts over a CategorySeries: a pie (each value a slice of
 * the whole, clockwise from three o'clock) or bars, columns and line points (each value an equal
 * band of the area).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.CategoryValue;
import org.achartengine.model.ValueObject;

public class CategoryChart {

	public enum Type { PIE, BAR, COLUMN, LINE }

	private static final int[] COLORS = { 0xff3366cc, 0xffdc3912, 0xffff9900, 0xff109618, 0xff990099, 0xff0099c6 };

	private final CategorySeries series;
	private final Type type;
	private int width;
	private int height;
	private int selected = -1;

	public CategoryChart(CategorySeries series, Type type) {
		this.series = series;
		this.type = type;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Marks and returns the value at x, y; null, and nothing marked, where there is none. */
	public ValueObject a(float x, float y) {
		selected = indexAt(x, y);
		if (selected < 0)
			return null;
		CategoryValue value = new CategoryValue(series.getCategory(selected), series.getValue(selected));
		if (type == Type.PIE)
			value.setWeight(series.getValue(selected) / total());
		return value;
	}

	private int indexAt(float x, float y) {
		int n = series.size();
		if (n == 0 || x < 0 || y < 0 || x >= width || y >= height)
			return -1;
		if (type == Type.BAR)
			return (int) (y * n / height);
		if (type != Type.PIE)
			return (int) (x * n / width);
		float dx = x - width / 2f, dy = y - height / 2f, r = Math.min(width, height) / 2f;
		if (dx * dx + dy * dy > r * r)
			return -1;
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360, end = 0;
		for (int i = 0; i < n; i++) {
			end += 360 * series.getValue(i) / total();
			if (angle < end)
				return i;
		}
		return n - 1;
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < series.size(); i++)
			total += series.getValue(i);
		return total;
	}

	public void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int n = series.size();
		double max = 0;
		for (int i = 0; i < n; i++)
			max = Math.max(max, series.getValue(i));
		float r = Math.min(width, height) / 2f, start = 0;
		for (int i = 0; i < n; i++) {
			paint.setColor(COLORS[i % COLORS.length]);
			paint.setAlpha(i == selected || selected < 0 ? 255 : 128);
			float share = (float) (series.getValue(i) / (type == Type.PIE ? total() : max));
			if (type == Type.PIE) {
				RectF oval = new RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r);
				canvas.drawArc(oval, start, 360 * share, true, paint);
				start += 360 * share;
			} else if (type == Type.BAR) {
				canvas.drawRect(0, height * i / (float) n, width * share, height * (i + 1) / (float) n, paint);
			} else {
				float left = width * i / (float) n, w = width / (float) n, top = height * (1 - share);
				if (type == Type.LINE)
					canvas.drawCircle(left + w / 2, top, w / 8, paint);
				else
					canvas.drawRect(left, top, left + w, height, paint);
			}
		}
	}
}
