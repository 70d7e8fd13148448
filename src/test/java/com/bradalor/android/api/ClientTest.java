package com.bradalor.android.api;

import static org.junit.Assert.assertEquals;

import com.bradalor.android.R;
import com.bradalor.android.TestServer;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * BradaLorClient in the real Application against the stand-in server. The download service is
 * bound as the main screen binds it, since the client's answer cache lives there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	/**
	 * Shared by every call in a test. arrive counts its size, so counts add up across calls.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void bindDownloadService() {
		TestServer.bindServices();
		// Set up after binding and then settled, so the service connection is in place before the
		// first request.
		CYJDownloadAgent.getInstance().initDownload(RuntimeEnvironment.getApplication());
		CYJDownloadAgent.getInstance().checkServiceConnectedState();
		TestServer.settle();
	}

	@After
	public void signOut() {
		// Clears the token and the user so a sign-in does not carry into the next test.
		BradaLorApplication.getInstance().clearToken();
		BradaLorApplication.setCurrentUser(null);
	}

	/** Keeps what reaches the callback: the parsed object or list, or the failure's status. */
	private <T> ResponseCallback<T> keep() {
		return new ResponseCallback<T>() {
			@Override
			public void onSuccess(JSONObject json, T response) {
				got.add(response);
			}

			@Override
			public void onSuccess(JSONArray json, List<T> response) {
				got.add(response);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				got.add(statusCode);
			}
		};
	}

	/** Lets the answers come until count of them have reached the callbacks, ten seconds at most. */
	private void arrive(int count) {
		// The do-while settles at least once even when count is already reached. After ten seconds
		// it returns, and the assertion reports.
		long end = System.currentTimeMillis() + 10000;
		do {
			TestServer.settle();
		} while (got.size() < count && System.currentTimeMillis() < end);
	}

	@SuppressWarnings("unchecked")
	private <T> T last() {
		// Unchecked cast: a wrong T fails only where the value is used, with a ClassCastException.
		return (T) got.get(got.size() - 1);
	}

	private static String json(String text) {
		// Every apostrophe turns into a quote, so values written here cannot contain one.
		return text.replace('\'', '"');
	}

	@Test
	public void listAndObjectAreParsedIntoModels() {
		TestServer.serve(json("{'api': {'trips/featured.json': [{'id': 5, 'name': 'Rome'}, {'id': 6, 'name': 'Oslo'}],"
				+ " 'trips/5.json': {'id': 5, 'name': 'Rome', 'user': {'id': 1, 'name': 'Ann'}, 'trip_days': [{'id': 50, 'day': 1}]}}}"));
		BradaLorClient.getFeaturedTrips(1, this.<Trip>keep());
		arrive(1);
		List<Trip> trips = last();
		assertEquals(2, trips.size());
		assertEquals("Oslo", trips.get(1).getName());
		// The JSON id is the model's remote id.
		assertEquals(6L, (long) trips.get(1).getRemoteId());

		BradaLorClient.getTrip("5", this.<Trip>keep());
		arrive(2);
		Trip trip = last();
		// The nested user and trip_days become the trip's user and its days.
		assertEquals("Ann", trip.getCurrentUser().getName());
		assertEquals(50L, (long) trip.getCurrentTripDayList().get(0).getRemoteId());
	}

	@Test
	public void secondPageHoldsTheRest() {
		// Twelve trips with two on page 2, starting at T11, means pages of ten.
		StringBuilder trips = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			trips.append(i > 1 ? "," : "").append("{'id': ").append(i).append(", 'name': 'T").append(i).append("'}");
		}
		TestServer.serve(json("{'api': {'trips/featured.json': [" + trips + "]}}"));
		BradaLorClient.getFeaturedTrips(2, this.<Trip>keep());
		arrive(1);
		List<Trip> page = last();
		assertEquals(2, page.size());
		assertEquals("T11", page.get(0).getName());
	}

	@Test
	public void postedCommentIsInTheNextGet() {
		TestServer.serve(json("{'users': [{'id': 1, 'email': 'ann@example.org', 'password': 'pw', 'token': 't1', 'name': 'Ann'}],"
				+ " 'api': {'trip_comments.json': []}}"));
		BradaLorClient.login("ann@example.org", "pw", this.<CurrentUser>keep());
		arrive(1);
		// The user is set before updateToken, so the calls that follow go out as Ann.
		BradaLorApplication.setCurrentUser(this.<CurrentUser>last());
		BradaLorApplication.getInstance().updateToken();

		BradaLorClient.comment("5", Commentable.CommentableType.Trip, "Lovely lake", null, this.<Comment>keep());
		arrive(2);
		// trip_comments starts empty, so the one comment returned is the one just posted.
		BradaLorClient.getComments("5", Commentable.CommentableType.Trip, 1, this.<Comment>keep());
		arrive(3);
		List<Comment> comments = last();
		assertEquals(1, comments.size());
		assertEquals("Lovely lake", comments.get(0).getText());
		assertEquals("Ann", comments.get(0).getCurrentUser().getName());
	}

	@Test
	public void unchangedGetAnswered304IsServedFromTheCache() throws Exception {
		ApiServer server = TestServer.serve(json("{'api': {'trips/9.json': {'id': 9, 'name': 'Bergen'}}}"));
		BradaLorClient.getTrip("9", this.<Trip>keep());
		arrive(1);
		BradaLorClient.getTrip("9", this.<Trip>keep());
		arrive(2);

		// The second call still delivers the Trip, although the server answers its tag with 304.
		assertEquals(2, got.size());
		assertEquals("Bergen", this.<Trip>last().getName());
		// the tag the app sent is the one the server answers 304 to
		HttpURLConnection again = (HttpURLConnection) new URL(server.url() + "api/trips/9.json").openConnection();
		// get(1) is the second getTrip, the one that carried the tag.
		again.setRequestProperty("If-None-Match", server.requests().get(1).headers.get("If-None-Match"));
		assertEquals(304, again.getResponseCode());
	}

	@Test
	public void failingCallReachesOnFailureWithItsStatus() {
		// With no answers configured, every path answers 404.
		TestServer.serve("");
		BradaLorClient.getTrip("404", this.<Trip>keep());
		arrive(1);
		assertEquals(404, (int) this.<Integer>last());
	}

	@Test
	public void signedInUserKeepsTheirPhoneOverARestartUntilSignedOut() {
		CurrentUser user = new CurrentUser();
		user.setToken("t1");
		user.setMobilephone("5550100");
		BradaLorApplication.setCurrentUser(user);
		BradaLorApplication.getInstance().updateToken();

		// Running onCreate again stands for a restart, and the user is read back from the
		// preferences.
		BradaLorApplication.getInstance().onCreate();
		assertEquals("5550100", BradaLorApplication.getCurrentUser().getMobilephone());
		BradaLorApplication.getInstance().clearToken();
		// Signing out also removes the stored phone.
		assertEquals(false, BradaLorApplication.getInstance().getPreferences().contains(RuntimeEnvironment.getApplication().getString(R.string.pref_string_current_user_phone)));
	}
}
