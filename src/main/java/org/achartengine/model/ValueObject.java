package org.achartengine.model;

/**
 * Base for chart value objects. Each subclass sets type in its constructor.
 */
public abstract class ValueObject {
	/** The type. */
	protected TYPE type;

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	private TYPE getType() {
		return type;
	}

	/** The Enum TYPE. */
	public enum TYPE {

		/** The XY. */
		xy,
		/** The XY value. */
		xyValue,
		/** The category value. */
		categoryValue
	}
}
