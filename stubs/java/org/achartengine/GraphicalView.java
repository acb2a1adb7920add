/*
 * Stand-in for the chart library's chart view: a View that draws a CategoryChart and answers
 * which value lies at a point of it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.CategoryChart;
import org.achartengine.model.ValueObject;

public class GraphicalView extends View {

	private final CategoryChart chart;

	public GraphicalView(Context context, CategoryChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		chart.setSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas);
	}

	/** The value at x, y of this view (null where there is none), which the chart then marks. */
	public ValueObject a(float x, float y) {
		chart.setSize(getWidth(), getHeight());
		ValueObject value = chart.a(x, y);
		invalidate();
		return value;
	}
}
