package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The category series class.
 */
public class CategorySeries implements Serializable {
	/** The title. */
	private String title;
	/** The categories list. */
	private List<String> categories = new ArrayList<String>();
	/** The values list. */
	private List<Double> values = new ArrayList<Double>();
	/** The serial version id. */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new category series.
	 * 
	 * @param title the series title
	 */
	public CategorySeries(String title) {
		this.title = title;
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
	 * Adds a new category/value pair to the series.
	 * 
	 * @param value the category value
	 */
	public final synchronized void add(double value) {
		// The category name defaults to the current count as text, so the first value is named
		// "0", the next "1", and so on.
		add(categories.size() + "", value);
	}

	/**
	 * Adds a new category/value pair to the series.
	 * 
	 * @param category the new category
	 * @param value the new category value
	 */
	public final synchronized void add(String category, double value) {
		// Categories and values are parallel lists. Every change must touch both at the same
		// index, or a category would pair with another value.
		categories.add(category);
		values.add(value);
	}

	/**
	 * Sets a category/value pair at the specified index. This method can be used
	 * when an existing category/value needs to be updated.
	 * 
	 * @param index the index
	 * @param category the new category
	 * @param value the new category value
	 */
	private synchronized void set(int index, String category, double value) {
		categories.set(index, category);
		values.set(index, value);
	}

	/**
	 * Removes the category/value element at the specified index.
	 * 
	 * @param index the item index
	 */
	public synchronized void remove(int index) {
		categories.remove(index);
		values.remove(index);
	}

	/** Removes all the existing categories and values. */
	public synchronized void clear() {
		categories.clear();
		values.clear();
	}

	/**
	 * Returns a category value.
	 * 
	 * @param index the category value index
	 * @return the category value
	 */
	public final synchronized double getValue(int index) {
		return values.get(index);
	}

	/**
	 * Returns a category title.
	 * 
	 * @param index the category title index
	 * @return the category title
	 */
	public final synchronized String getCategory(int index) {
		return categories.get(index);
	}

	/**
	 * Returns the number of categories in the series.
	 * 
	 * @return the series size
	 */
	public final synchronized int size() {
		return categories.size();
	}

	/**
	 * Returns an XY series representation of the category series
	 * 
	 * @return an XY series
	 */
	public synchronized XYSeries toXYSeries() {
		XYSeries dataset = new XYSeries(title);
		int i = 0;
		for (double value : values) {
			// X positions start at 1, not 0. Values 4, 7, 2 become the points (1,4), (2,7) and
			// (3,2).
			dataset.add(++i, value);
		}
		return dataset;
	}

}
