package org.achartengine.model;

import java.util.Date;

/** A time series. */
public final class TimeSeries extends XYSeries {

	/**
	 * Creates a new time series.
	 * 
	 * @param title
	 *            the series title
	 */
	private TimeSeries(String title) {
		super(title);
	}

	/**
	 * Adds a value to the series.
	 * 
	 * @param date
	 *            the date
	 * @param value
	 *            the value
	 */
	private synchronized void addDate(Date date, double value) {
		// Stores the date in X as milliseconds since the epoch. A null date throws
		// NullPointerException.
		add(date.getTime(), value);
	}
}
