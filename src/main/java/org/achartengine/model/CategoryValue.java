package org.achartengine.model;

/** The category value object. */
public final class CategoryValue extends ValueObject {

	String name;

	 /** The weight. */
	private double weight = Double.NaN;

	Double value;

	/** Creates a new <code>CategoryValue</code>. */
	public CategoryValue() {
		this.type = ValueObject.TYPE.categoryValue;
	}

	/**
	 * Creates a new <code>CategoryValue</code>.
	 * 
	 * @param lName
	 *            the name
	 * @param lValue
	 *            the value
	 */
	public CategoryValue(final String lName, final Double lValue) {
		// Runs the no-argument constructor first, so type is always categoryValue.
		this();
		this.name = lName;
		this.value = lValue;
	}

	/**
	 * Gets the name.
	 * 
	 * @return The name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the name
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value
	 */
	public final Double getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            the Value
	 */
	private void setValue(Double value) {
		this.value = value;
	}

	/**
	 * Sets the weight.
	 * 
	 * @param pWeight
	 *            the new weight
	 */
	public final void setWeight(final double pWeight) {
		weight = pWeight;
	}

	/**
	 * Gets the weight.
	 * 
	 * @return the weight
	 */
	public final double getWeight() {
		return weight;
	}
}
