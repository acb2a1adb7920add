/*
 * Checks that XYSeries keeps its X and Y extremes in step as points are added, removed and
 * cleared. It checks that CategorySeries becomes an XYSeries whose x values are positions counted
 * from one. It also checks that SeriesCollection.toArray returns a snapshot that later additions
 * leave alone.
 */
package org.achartengine.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ChartSeriesTest {

	/**
	 * A delta of 0 makes every bound an exact match.
	 */
	private static void assertRange(XYSeries s, double minX, double maxX, double minY, double maxY) {
		assertEquals(minX, s.getMinX(), 0);
		assertEquals(maxX, s.getMaxX(), 0);
		assertEquals(minY, s.getMinY(), 0);
		assertEquals(maxY, s.getMaxY(), 0);
	}

	@Test
	public void xyRangesFollowAddRemoveAndClear() {
		XYSeries s = new XYSeries("visits");
		s.add(5, 10);
		s.add(1, -3);
		s.add(9, 4);
		// From (5,10), (1,-3) and (9,4), x runs 1 to 9 and y runs -3 to 10.
		assertRange(s, 1, 9, -3, 10);
		s.remove(2); // x bound: rescan shrinks maxX
		assertRange(s, 1, 5, -3, 10);
		// (3,2) goes in at index 2, so the next remove(2) takes it straight back out.
		s.add(3, 2);
		s.remove(2); // no bound: unchanged
		assertRange(s, 1, 5, -3, 10);
		s.remove(0); // y bound
		assertEquals(1, s.size());
		// Removing (5,10) drops maxX and maxY together, leaving (1,-3) as the only point, so each
		// min equals its max.
		assertRange(s, 1, 1, -3, -3);
		s.clear();
		assertEquals(0, s.size());
		// With no points, each min reads Double.MAX_VALUE and each max reads -Double.MAX_VALUE.
		assertRange(s, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	@Test
	public void categorySeriesBecomesXYAtPositionsFromOne() {
		CategorySeries c = new CategorySeries("rooms");
		c.add(4);
		c.add("lab", 7);
		c.add(2);
		// Removing index 0 leaves lab=7 then the unnamed 2, and 6 is appended after them.
		c.remove(0);
		c.add(6);
		assertEquals("lab", c.getCategory(0));
		assertEquals("2", c.getCategory(1));
		XYSeries xy = c.toXYSeries();
		assertEquals("rooms", xy.getTitle());
		assertEquals(3, xy.size());
		for (int k = 0; k < 3; k++) {
			// x is k + 1 and y is the category value, so values 7, 2, 6 give an x range of 1 to 3
			// and a y range of 2 to 7.
			assertEquals(k + 1, xy.getX(k), 0);
			assertEquals(c.getValue(k), xy.getY(k), 0);
		}
		assertRange(xy, 1, 3, 2, 7);

		SeriesCollection all = new SeriesCollection();
		XYSeries other = new XYSeries("other");
		all.add(xy);
		all.add(other);
		XYSeries[] arr = all.toArray();
		all.add(new XYSeries("late"));
		// The array taken before "late" was added still holds only the first two series.
		assertArrayEquals(new XYSeries[] { xy, other }, arr);
		assertEquals(3, all.size());
		assertSame(other, all.get(1));
	}
}
