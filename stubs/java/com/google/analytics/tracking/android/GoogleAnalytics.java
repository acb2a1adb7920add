/*
 * Stand-in for the analytics library's GoogleAnalytics entry point: hands out one Tracker per
 * tracking id and keeps the default one. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<>();
	private Tracker defaultTracker;

	/**
	 * The context is ignored here; the real library needs it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		return trackers.computeIfAbsent(trackingId, Tracker::new);
	}

	public synchronized void setDefaultTracker(Tracker tracker) {
		defaultTracker = tracker;
	}

	/** The tracker set as default, for callers that read the recorded hits. */
	public synchronized Tracker getDefaultTracker() {
		return defaultTracker;
	}
}
