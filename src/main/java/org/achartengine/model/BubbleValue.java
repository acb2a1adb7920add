package org.achartengine.model;

/** The bubble value object. */
public final class BubbleValue extends XYValue {

	/** The z value. */
	Double zValue;

	/** Creates a new <code>BubbleValue</code>. */
	public BubbleValue() {
		// The XYValue constructor has already set type to xy; this replaces it with xyValue.
		this.type = ValueObject.TYPE.xyValue;
	}

	/**
	 * Getter of zValue.
	 * 
	 * @return Returns the zValue.
	 */
	private Double getZValue() {
		return zValue;
	}

	/**
	 * Setter of zValue.
	 * 
	 * @param pZvalue
	 *            The zValue to set.
	 */
	private void setZValue(Double pZvalue) {
		zValue = pZvalue;
	}
}
