package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacked XY series class. This class is like an extended XY series, where
 * a new array of offset values are added.
 * 
 */
public final class StackedXYSeries extends XYSeries {
	/**
	 * The offsets of the values.
	 */
	private List<Double> offsets = new ArrayList<Double>();
	/**
	 * The minimun offset value.
	 */
	private double minOffset;
	/**
	 * The maximun offset value.
	 */
	private double maxOffset;

	/**
	 * Creates a new stacked XY series.
	 * 
	 * @param title
	 *            the series title
	 */
	private StackedXYSeries(String title) {
		super(title);
		// An empty offset range, following the same convention as the X and Y bounds.
		minOffset = Double.MAX_VALUE;
		maxOffset = -Double.MAX_VALUE;
	}

	/**
	 * Adds a data point with a zero offset.
	 * 
	 * @param x
	 *            the point on the X axis
	 * @param y
	 *            the point on the Y axis
	 */
	private synchronized void addWithOffset(double x, double y) {
		super.add(x, y);
		// Every point gets offset 0, so offsets stays parallel to the X and Y lists and both
		// offset bounds become 0.
		offsets.add(0d);
		extendOffsetRange(0);
	}

	/**
	 * Recalculates the new offset range.
	 */
	private void recalculateOffsetRange() {
		minOffset = Double.MAX_VALUE;
		maxOffset = -Double.MAX_VALUE;
		int length = this.size();
		for (int k = 0; k < length; k++) {
			extendOffsetRange(getOffset(k));
		}
	}

	/**
	 * Extends the new offset range.
	 * 
	 * @param offset
	 *            the new current offset
	 */
	private void extendOffsetRange(double offset) {
		minOffset = Math.min(minOffset, offset);
		maxOffset = Math.max(maxOffset, offset);
	}

	/**
	 * Adds a new data point to the series.
	 * 
	 * @param x
	 *            the point on the X axis
	 * @param y
	 *            the point on the Y axis
	 */
	@Override
	public final synchronized void add(double x, double y) {
		// Every add goes through addWithOffset, so no point can lack its offset entry.
		addWithOffset(x, y);
	}

	/**
	 * Removes an existing data point from the series.
	 * 
	 * @param index
	 *            the index of the data point
	 */
	@Override
	public final synchronized void remove(int index) {
		super.remove(index);
		// Both removals finish before the rescan, so size() and offsets agree when
		// recalculateOffsetRange runs.
		double offset = offsets.remove(index);
		// Rescans only when the removed offset sat on a bound.
		if (offset == minOffset || offset == maxOffset) {
			recalculateOffsetRange();
		}
	}

	/**
	 * Removes all the existing data points from the series.
	 */
	@Override
	public final synchronized void clear() {
		super.clear();
		offsets.clear();
		// With no points left, the offset bounds return to MAX_VALUE and -MAX_VALUE.
		recalculateOffsetRange();
	}

	/**
	 * Returns the offset value of a data point in the series.
	 * 
	 * @param index
	 *            the index of a data point in the series
	 * @return the offset value
	 */
	public final synchronized double getOffset(int index) {
		return offsets.get(index);
	}

	/**
	 * Returns the minimum value from the offsets series.
	 * 
	 * @return the minimum offset value
	 */
	private double getMinOffset() {
		return minOffset;
	}

	/**
	 * Returns the maximum value from the offsets series.
	 * 
	 * @return the maximum offset value
	 */
	public final double getMaxOffset() {
		return maxOffset;
	}
}
