/*
 * Stand-in for the analytics library's Tracker: records each hit in memory instead of sending it.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tracker {

	private final String trackingId;
	private final List<List<Object>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		hits.add(Arrays.asList(trackingId, "event", category, action, label, value));
	}

	/** The recorded hits, oldest first: each is the tracking id, the hit type and its fields. */
	public synchronized List<List<Object>> getHits() {
		return new ArrayList<>(hits);
	}
}
