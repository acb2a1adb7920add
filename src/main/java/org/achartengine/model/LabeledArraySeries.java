package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The labeled array series class. The values series is stored as a double
 * array. The labels series is stored as a String array.
 * 
 */
public final class LabeledArraySeries implements Serializable {
	/**
	 * The series title.
	 */
	private String title;
	/**
	 * The names list.
	 */
	private List<String> names = new ArrayList<String>();
	/**
	 * The labels list.
	 */
	private List<String[]> labelArrays = new ArrayList<String[]>();
	/**
	 * The values list.
	 */
	private List<double[]> valueArrays = new ArrayList<double[]>();

	/**
	 * Creates a new labeled array series.
	 * 
	 * @param title
	 *            the series title
	 */
	private LabeledArraySeries(String title) {
		this.title = title;
	}

	/**
	 * Adds a new array of numbers with its labels to the series.
	 * 
	 * @param labels
	 *            labels for array of numbers
	 * @param values
	 *            array of the category value
	 */
	private void add(String[] labels, double[] values) {
		// The default name is the current entry count as text, so the first entry is named "0".
		names.add(names.size() + "");
		labelArrays.add(labels);
		valueArrays.add(values);
	}

	/**
	 * Adds a new array of numbers with its labels to the series.
	 * 
	 * @param name
	 *            name of series of numbers
	 * @param labels
	 *            labels for array of numbers
	 * @param values
	 *            array of the category value
	 */
	private void add(String name, String[] labels, double[] values) {
		// names, labelArrays and valueArrays are parallel lists. Every add and remove touches all
		// three, so one index means the same entry in each.
		names.add(name);
		labelArrays.add(labels);
		valueArrays.add(values);
	}

	/**
	 * Removes the category/value element at the specified index.
	 * 
	 * @param index
	 *            the item index
	 */
	private void remove(int index) {
		names.remove(index);
		labelArrays.remove(index);
		valueArrays.remove(index);
	}

	/**
	 * Removes all the existing categories and values.
	 */
	private void clear() {
		names.clear();
		labelArrays.clear();
		valueArrays.clear();
	}

	/**
	 * Returns an array of numbers.
	 * 
	 * @param index
	 *            the array of numbers index
	 * @return the array of number
	 */
	public final double[] getValues(int index) {
		// Returns the stored array itself, not a copy. Changes made through it show up in the
		// series.
		return valueArrays.get(index);
	}

	/**
	 * Returns a category title.
	 * 
	 * @param index
	 *            the category title index
	 * @return the category title
	 */
	public final String getName(int index) {
		return names.get(index);
	}

	/**
	 * Returns the number of categories in the series.
	 * 
	 * @return the number of categories in the series
	 */
	public final int size() {
		// Counts entries, not values. Use getValueCount for the length of one array.
		return names.size();
	}

	/**
	 * Returns the number of values in an array.
	 * 
	 * @param index
	 *            the array of numbers index
	 * @return the number of values in the array
	 */
	public final int getValueCount(int index) {
		// A bad index throws IndexOutOfBoundsException, and a null array that was added throws
		// NullPointerException here.
		return valueArrays.get(index).length;
	}

	/**
	 * Returns an array of String labels.
	 * 
	 * @param index
	 *            the array of labels index
	 * @return the array of String labels
	 */
	public final String[] getLabels(int index) {
		return labelArrays.get(index);
	}

	/**
	 * Creates an empty XY series with this series' title.
	 * 
	 * @return the XY series
	 */
	private XYSeries buildSeries() {
		// Returns a fresh, empty series. No labels or values are copied into it.
		return new XYSeries(title);
	}
}
