/*
 * Value holder for a located point and its spatial reference, both left package-visible for code
 * in this package to fill. Equality and hashing use both fields and treat two nulls as equal.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * A location found by a locator, with the spatial reference of its coordinates.
 */
public class LocatorResult {

	Point location;
	SpatialReference spatialReference;

	public Point getLocation() {
		return location;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Compares getClass rather than using instanceof, so an instance of a subclass never
		// equals a plain LocatorResult.
		if (obj == null || getClass() != obj.getClass())
			return false;
		LocatorResult other = (LocatorResult) obj;
		return (location == null ? other.location == null : location.equals(other.location))
				&& (spatialReference == null ? other.spatialReference == null
						: spatialReference.equals(other.spatialReference));
	}
}
