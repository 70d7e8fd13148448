package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.android.api.callback.BradaLorHttpHandler;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {
	/**
	 * Captured when the test instance is built, before any test changes the zone, so restoreZone
	 * can put the machine's zone back for the tests that follow.
	 */
	private final TimeZone mDefaultZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mDefaultZone);
	}

	/**
	 * clear() zeroes seconds and milliseconds, so equal arguments give equal Dates; the fields are
	 * read in whatever default zone is set when this is called.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTime();
	}

	@Test
	public void tripDaysCountCalendarDaysAcrossMidnightAndClockChange() {
		// Set before at() is called, so the dates below are Berlin wall-clock times and the
		// results do not depend on the machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		// an hour apart, but two calendar days
		assertEquals(2, DateUtils.daysBetween(at(2014, Calendar.MARCH, 29, 23, 30), at(2014, Calendar.MARCH, 30, 0, 30)));
		// the night of 30 March is an hour short; 29 to 31 March is still three days
		assertEquals(3, DateUtils.daysBetween(at(2014, Calendar.MARCH, 29, 12, 0), at(2014, Calendar.MARCH, 31, 0, 30)));
		// Both ends are counted, so a single calendar day gives 1, not 0.
		assertEquals(1, DateUtils.daysBetween(at(2014, Calendar.MAY, 1, 0, 0), at(2014, Calendar.MAY, 1, 23, 59)));
		// sameDay compares calendar dates, not a 24-hour span: two minutes across midnight differ,
		// while 00:01 and 23:59 of one day match.
		assertFalse(DateUtils.sameDay(at(2014, Calendar.MAY, 1, 23, 59), at(2014, Calendar.MAY, 2, 0, 1)));
		assertTrue(DateUtils.sameDay(at(2014, Calendar.MAY, 2, 0, 1), at(2014, Calendar.MAY, 2, 23, 59)));
	}

	@Test
	public void handlerParsesAnObjectIntoTAndAnArrayIntoAListOfT() throws Exception {
		final List<Object> received = new ArrayList<Object>();
		ResponseCallback<User> callback = new ResponseCallback<User>() {
			@Override
			public void onSuccess(JSONObject json, User response) {
				received.add(response);
			}

			@Override
			public void onSuccess(JSONArray json, List<User> response) {
				received.add(response);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				received.add(statusCode);
			}
		};
		// The empty body makes an anonymous subclass, so User stays recorded at run time as the
		// type argument of its superclass.
		BradaLorHttpHandler<User> handler = new BradaLorHttpHandler<User>(callback) {
		};

		handler.onSuccess(200, null, new JSONObject("{\"id\":7,\"name\":\"Ana\"}"));
		handler.onSuccess(200, null, new JSONArray("[{\"id\":8,\"name\":\"Bo\"},{\"id\":9,\"name\":\"Cy\"}]"));
		// A string where the numeric id goes cannot be parsed into a User.
		handler.onSuccess(200, null, new JSONObject("{\"id\":\"seven\"}"));

		User one = (User) received.get(0);
		// The JSON id becomes the remote id, while the local id stays unset.
		assertEquals(Long.valueOf(7), one.getRemoteId());
		assertEquals("Ana", one.getName());
		assertNull(one.getId());
		@SuppressWarnings("unchecked")
		List<User> list = (List<User>) received.get(1);
		assertEquals(2, list.size());
		assertEquals("Cy", list.get(1).getName());
		// an answer that does not fit T is a failure, not a crash
		assertEquals(200, received.get(2));
	}
}
