package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The category range series class. The values and corresponding ranges are
 * stored as a Double list.
 */
public final class CategoryRangeSeries extends CategorySeries {
	/**
	 * The second values list.
	 */
	private List<Double> secondValues = new ArrayList<Double>();

	/**
	 * Creates a new category range series.
	 *
	 * @param title
	 *            the series title
	 */
	private CategoryRangeSeries(String title) {
		super(title);
	}

	/**
	 * Adds a new value range series to the collection.
	 *
	 * @param primaryValue
	 *            the beginning of the range
	 * @param secondValue
	 *            the end of the range
	 */
	private synchronized void addRange(double primaryValue,
			double secondValue) {
		// The range start goes through super.add as the parent value. The end goes into
		// secondValues at the same index, so the lists stay aligned.
		super.add(primaryValue);
		secondValues.add(secondValue);
	}

	/**
	 * Adds a new category/value range series to the collection.
	 *
	 * @param category
	 *            the given category
	 * @param primaryValue
	 *            the beginning of the range
	 * @param secondValue
	 *            the end of the range
	 */
	private synchronized void addRange(String category,
			double primaryValue, double secondValue) {
		super.add(category, primaryValue);
		secondValues.add(secondValue);
	}

	/**
	 * Removes the category range at the specified index.
	 *
	 * @param index
	 *            the item index
	 */
	@Override
	public final synchronized void remove(int index) {
		// Removes from the parent lists and from secondValues, so later indexes still line up.
		super.remove(index);
		secondValues.remove(index);
	}

	/**
	 * Removes all the existing category ranges.
	 */
	@Override
	public final synchronized void clear() {
		super.clear();
		secondValues.clear();
	}

	/**
	 * Returns the start of the range for the given index.
	 *
	 * @param index
	 *            the range index
	 * @return the range start
	 */
	private double getPrimaryValue(int index) {
		// The range start is the parent's value at the same index.
		return super.getValue(index);
	}

	/**
	 * Returns the end of the range for the given index.
	 *
	 * @param index
	 *            the range index
	 * @return the range end
	 */
	private double getSecondValue(int index) {
		return secondValues.get(index);
	}

	/**
	 * The series.
	 *
	 * @return the XY series
	 */
	@Override
	public final XYSeries toXYSeries() {
		XYSeries dataset = new XYSeries(getTitle());
		int size = this.size();
		for (int k = 0; k < size; k++) {
			// Each range becomes two points at the same X, k + 1. For example, range (2, 5) at
			// index 0 gives (1, 2) and (1, 5).
			dataset.add(k + 1, this.getValue(k));
			dataset.add(k + 1, this.secondValues.get(k));
		}
		return dataset;
	}

}
