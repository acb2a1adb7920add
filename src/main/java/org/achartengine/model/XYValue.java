package org.achartengine.model;

/** The XYValue Object. */
public class XYValue extends ValueObject {

	/** The value. */
	Double xValue;

	/** The yValue. */
	Double yValue;

	/** Default contructor. */
	public XYValue() {
		// Sets type to xy. BubbleValue runs this first and then replaces the type with xyValue.
		this.type = ValueObject.TYPE.xy;
	}

	/**
	 * Getter of xValue.
	 * 
	 * @return Returns the xValue.
	 */
	private Double getXValue() {
		return xValue;
	}

	/**
	 * Setter of xValue.
	 * 
	 * @param pXvalue
	 *            The xValue to set.
	 */
	private void setXValue(Double pXvalue) {
		xValue = pXvalue;
	}

	/**
	 * Getter of yValue.
	 * 
	 * @return Returns the yValue.
	 */
	private Double getYValue() {
		return yValue;
	}

	/**
	 * Setter of yValue.
	 * 
	 * @param pYvalue
	 *            The yValue to set.
	 */
	private void setYValue(Double pYvalue) {
		yValue = pYvalue;
	}

}
