// Stand-in for Umeng analytics' MobclickAgent (the served SDK is a different, newer API): an
// analytics service, so it only keeps the events it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> sEvents = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		// Events are only held in memory here, where the SDK sends them to its analytics service.
		synchronized (sEvents) {
			sEvents.add(eventId);
		}
	}

	/**
	 * Empty in this stub, where the SDK counts sessions from these onResume and onPause calls.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static List<String> getEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}
}
