package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The series collection class. */
public final class SeriesCollection implements Serializable {
	/** The list of series. */
	private List<XYSeries> series = new ArrayList<XYSeries>();
	/** The serial version id. */
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a new series to the collection.
	 * 
	 * @param series
	 *            the series to be added
	 */
	public final synchronized void add(XYSeries series) {
		this.series.add(series);
	}

	/**
	 * Adds a new series to the collection at the specified index.
	 * 
	 * @param index
	 *            where the series should be added
	 * @param series
	 *            the added XY series
	 */
	private synchronized void insert(int index, XYSeries series) {
		// Shifts the series at index and after one place right. An index equal to size appends; a
		// larger one throws.
		this.series.add(index, series);
	}

	/**
	 * Removes the existing series at the specified index.
	 * 
	 * @param index
	 *            the specified index
	 */
	private synchronized void removeAt(int index) {
		series.remove(index);
	}

	/**
	 * Removes the existing series.
	 * 
	 * @param series
	 *            the existing series
	 */
	private synchronized void remove(XYSeries series) {
		// Removes only the first element matched by equals. Nothing happens if there is no match.
		this.series.remove(series);
	}

	/**
	 * Returns the series at a given index.
	 * 
	 * @param index
	 *            the series index
	 * @return the series at the specified index
	 */
	public final synchronized XYSeries get(int index) {
		return series.get(index);
	}

	/**
	 * Returns the size of the series in the collection.
	 * 
	 * @return the number of series
	 */
	public final synchronized int size() {
		return series.size();
	}

	/**
	 * Returns an array of series.
	 * 
	 * @return an array of XY series objects
	 */
	public final synchronized XYSeries[] toArray() {
		// Returns a new array. Later changes to the collection do not affect it, but the series
		// objects in it are shared.
		return series.toArray(new XYSeries[0]);
	}

}
