/*
 * Column order the getEvents method relies on: index 0 is the row id, index 1 the event JSON.
 */
package com.fenravio.analytics.database;

import android.provider.BaseColumns;

public final class EventContract {

	static class EventTable implements BaseColumns {

		public interface PROJ_FULL {
			String[] COLS = { "event._id", "event.serialized_event", "event.created_at",
					"event.tracker_version" };
		}
	}
}
