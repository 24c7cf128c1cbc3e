/*
 * Pairs a JSON object whose "events" array holds a batch of stored events with the largest row id
 * in that batch, so that batch can be deleted later.
 */
package com.fenravio.analytics.database;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class EventModel {

	private int lastId;
	private JSONObject events;

	public EventModel(int lastId, @NonNull JSONObject events) {
		this.lastId = lastId;
		this.events = events;
	}

	public int lastId() {
		return this.lastId;
	}

	@NonNull public JSONObject events() {
		return this.events;
	}

	@Override
	public String toString() {
		String string;
		try {
			int eventCount = events.getJSONArray("events").length();
			string = eventCount + " events, lastId = " + lastId;
		} catch (Exception e) {
			// Used when the object has no "events" array.
			string = "Events lastId = " + lastId;
		}
		return string;
	}
}
