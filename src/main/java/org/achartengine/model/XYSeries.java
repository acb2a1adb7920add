package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The XY series class containing a list of (x, y) value pairs.
 * 
 */
public class XYSeries implements Serializable {
	/** The series title. */
	private String title;
	/** The X values. */
	private List<Double> xValues = new ArrayList<Double>();
	/** The Y values. */
	private List<Double> yValues = new ArrayList<Double>();
	/** The minimum X value. */
	private double minX;
	/** The maximum X value. */
	private double maxX;
	/** The minimum Y value. */
	private double minY;
	/** The maximum Y value. */
	private double maxY;

	/**
	 * Creates a new XY series.
	 * 
	 * @param title
	 *            the series title
	 */
	public XYSeries(String title) {
		// An empty range starts with min at MAX_VALUE and max at -MAX_VALUE, so the first point
		// replaces both.
		this.minX = Double.MAX_VALUE;
		this.maxX = -Double.MAX_VALUE;
		this.minY = Double.MAX_VALUE;
		this.maxY = -Double.MAX_VALUE;
		this.title = title;
		updateRange();
	}

	/**
	 * Calculates each range.
	 */
	private void updateRange() {
		// Rescans every point, taking one pass over the series. An empty series keeps the
		// MAX_VALUE and -MAX_VALUE bounds.
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		int length = size();
		for (int k = 0; k < length; k++) {
			extendRange(getX(k), getY(k));
		}
	}

	/**
	 * Extends each range.
	 * 
	 * @param x
	 *            the X value to include
	 * @param y
	 *            the Y value to include
	 */
	private void extendRange(double x, double y) {
		// Bounds only grow here; shrinking them needs updateRange. A NaN x or y turns the matching
		// bounds into NaN, because Math.min and Math.max return NaN for it.
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	/**
	 * Returns the series title.
	 * 
	 * @return the series title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Sets the series title.
	 * 
	 * @param title
	 *            the series title
	 */
	private void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Adds a new data point to the series.
	 * 
	 * @param x
	 *            the point on the X axis
	 * @param y
	 *            the point on the Y axis
	 */
	public synchronized void add(double x, double y) {
		xValues.add(x);
		yValues.add(y);
		extendRange(x, y);
	}

	/**
	 * Removes an existing data point from the series.
	 * 
	 * @param index
	 *            the index of the data point
	 */
	public synchronized void remove(int index) {
		// Both lists drop the same index so x and y stay paired.
		double x = xValues.remove(index);
		double y = yValues.remove(index);
		// A rescan is needed only when the removed point sat on a bound. With x values 1, 5, 9,
		// removing 5 leaves the range unchanged.
		if ((x == minX) || (x == maxX) || (y == minY) || (y == maxY)) {
			updateRange();
		}
	}

	/**
	 * Removes all the existing points from the series.
	 */
	public synchronized void clear() {
		xValues.clear();
		yValues.clear();
		// After clear, getMinX returns MAX_VALUE and getMaxX returns -MAX_VALUE.
		updateRange();
	}

	/**
	 * Returns the X value of a data point in the series.
	 * 
	 * @param index
	 *            the index of a data point in the series
	 * @return the X value
	 */
	public final synchronized double getX(int index) {
		return xValues.get(index);
	}

	/**
	 * Returns the Y value of a data point in the series.
	 * 
	 * @param index
	 *            the index of a data point in the series
	 * @return the Y value
	 */
	public final synchronized double getY(int index) {
		return yValues.get(index);
	}

	/**
	 * Returns the number of data points in the series.
	 * 
	 * @return the number of data points in the series
	 */
	public final synchronized int size() {
		return xValues.size();
	}

	/**
	 * Returns the minimum value of the series X values.
	 * 
	 * @return the minimum X value
	 */
	public final double getMinX() {
		return minX;
	}

	/**
	 * Returns the minimum value of the series Y values.
	 * 
	 * @return the minimum Y value
	 */
	public final double getMinY() {
		return minY;
	}

	/**
	 * Returns the maximum value of the series X values.
	 * 
	 * @return the maximum X value
	 */
	public final double getMaxX() {
		return maxX;
	}

	/**
	 * Returns the maximum value of the series Y values.
	 * 
	 * @return the maximum Y value
	 */
	public final double getMaxY() {
		return maxY;
	}
}
