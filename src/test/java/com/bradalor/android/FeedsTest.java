package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripListInTopicActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start (Application, home, sign-in) and the feeds: topics, trips of a month, articles. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	/**
	 * The single user signs in with password "pw" and holds token "t1".
	 */
	static final String USERS = "\"users\": [{\"id\": 1, \"email\": \"ann@example.org\", \"password\": \"pw\", \"token\": \"t1\", \"name\": \"Ann\"}]";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	/** As on the phone: the download service connected and the agent started, as the main screen does. */
	@Before
	public void bindDownloadService() {
		TestServer.bindServices();
		CYJDownloadAgent.getInstance().initDownload(RuntimeEnvironment.getApplication());
	}

	@Before
	public void signOut() {
		// Under StoredUserApplication the user restored from the preferences is the subject of the
		// test, so it is not cleared.
		if (!(RuntimeEnvironment.getApplication() instanceof StoredUserApplication)) {
			BradaLorApplication.setCurrentUser(null);
			BradaLorApplication.getInstance().clearToken();
		}
	}

	/** n trips named prefix 1 .. prefix n, as a JSON array. */
	static String trips(String prefix, int n) {
		StringBuilder out = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			out.append(i > 1 ? "," : "").append("{\"id\": ").append(100 + i).append(", \"name\": \"").append(prefix)
					.append(' ').append(i).append("\", \"days\": 2, \"user\": {\"id\": 1, \"name\": \"Ann\"}}");
		}
		return out.append("]").toString();
	}

	/** The pull-to-refresh list (of the screen or of a page of the main screen) that shows the text. */
	static PullToRefreshListView listShowing(View view, String text) {
		// Gives null while no such list shows the text, which settleUntil relies on.
		return (PullToRefreshListView) TestServer.find(view, v -> v instanceof PullToRefreshListView && TestServer.texts(v).contains(text));
	}

	/** Lays the list out scrolled to its end and gives the texts it shows there. */
	static String end(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		// Selecting the last row and then measuring and laying out at 480x800 makes the list
		// create its end rows; without the layout there are no children to read.
		listView.setSelection(listView.getCount() - 1);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
		return TestServer.texts(listView);
	}

	/** Scrolls the list to its end and lets it come to rest there, as a finger would. */
	static void scrollToEnd(PullToRefreshListView list) {
		end(list);
		// The list checks for its end when scrolling comes to rest, and settle lets the next page
		// arrive.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.settle();
	}

	/**
	 * Compared as strings, so a request sent without a page never matches.
	 */
	static boolean requested(ApiServer server, String path, String page) {
		for (ApiServer.Request request : server.requests()) {
			if (request.path.equals(path) && page.equals(request.query.get("page"))) {
				return true;
			}
		}
		return false;
	}

	/** The Application of a process whose last run left a signed-in user in the preferences. */
	public static class StoredUserApplication extends BradaLorApplication {
		@Override
		public void onCreate() {
			// Written with commit before super.onCreate, so the stored user is in place when the
			// Application starts.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(getString(R.string.pref_string_current_user_token), "t1")
					.putString(getString(R.string.pref_string_current_user_name), "Ann")
					.putLong(getString(R.string.pref_long_current_user_id), 1).commit();
			super.onCreate();
		}
	}

	@Test
	@Config(application = StoredUserApplication.class)
	public void applicationRestoresTheStoredUserAndSendsItsAuthorization() {
		ApiServer server = TestServer.serve("{" + USERS + ", \"api\": {\"notifications/check.json\": "
				+ "{\"notifications_unread_count\": 3, \"pm_unread_count\": 1}}}");
		assertEquals("Ann", BradaLorApplication.getCurrentUser().getName());

		Robolectric.buildActivity(NewMainActivity.class).setup();
		TestServer.settle();
		boolean checked = false;
		for (ApiServer.Request request : server.requests()) {
			// Every request, the check included, must carry this same header built from the stored
			// user.
			assertEquals("Basic dDE=", request.headers.get("Authorization"));
			checked |= request.path.equals("/api/notifications/check.json");
		}
		assertTrue(checked);
		// The unread count of 3 from check.json is kept in the preferences.
		assertEquals(3, BradaLorApplication.getInstance().getPreferences()
				.getInt(RuntimeEnvironment.getApplication().getString(R.string.pref_int_unread_nofication_count), 0));
	}

	@Test
	public void homeShowsTheFeaturedTripsAndLoadsTheNextPage() {
		// Twelve trips, so the test can check both the page 2 request and the last trip at the end
		// of the list.
		ApiServer server = TestServer.serve("{\"api\": {\"trips/featured.json\": " + trips("Featured", 12) + "}}");
		Activity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		// The feed can take several rounds to show, so the test settles until it does.
		assertTrue(TestServer.settleUntil(() -> listShowing(activity.getWindow().getDecorView(), "Featured 1\n") != null));
		PullToRefreshListView list = listShowing(activity.getWindow().getDecorView(), "Featured 1\n");

		scrollToEnd(list);
		assertTrue(requested(server, "/api/trips/featured.json", "2"));
		assertTrue(end(list).contains("Featured 12\n"));
	}

	@Test
	public void signInRefusesAWrongPasswordWithTheServersWordsAndTakesTheRightOne() {
		TestServer.serve("{" + USERS + "}");
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_email)).setText("ann@example.org");
		((EditText) activity.findViewById(R.id.login_password)).setText("wrong");
		activity.findViewById(R.id.login_button).performClick();
		TestServer.settle();
		assertTrue(TestServer.texts(activity.findViewById(R.id.login_message)).contains("Invalid email or password"));
		assertNull(BradaLorApplication.getCurrentUser());
		// A wrong password leaves the screen open and signs nobody in.
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.login_password)).setText("pw");
		activity.findViewById(R.id.login_button).performClick();
		TestServer.settle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("t1", BradaLorApplication.getCurrentUser().getToken());
		assertEquals("t1", BradaLorApplication.getInstance().getPreferences()
				.getString(activity.getString(R.string.pref_string_current_user_token), null));
	}

	@Test
	public void aTopicOfTheTopicsTabOpensItsTrips() {
		TestServer.serve("{\"api\": {\"system_notifications.json\": [{\"id\": 7, \"title\": \"Island hopping\"}],"
				+ " \"albums/7.json\": " + trips("Island", 3) + "}}");
		Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Navigation item 1 is the topics tab.
		main.getActionBar().setSelectedNavigationItem(1);
		assertTrue(TestServer.settleUntil(() -> listShowing(main.findViewById(R.id.pager), "Island hopping\n") != null));
		ListView list = listShowing(main.findViewById(R.id.pager), "Island hopping\n").getRefreshableView();
		// The first topic is the first position after the header views.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position), position, 0);

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TripListInTopicActivity.class.getName(), started.getComponent().getClassName());
		Activity topic = Robolectric.buildActivity(TripListInTopicActivity.class, started).setup().get();
		TestServer.settle();
		String texts = TestServer.texts(topic.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Island 1\n") && texts.contains("Island 2\n"));
	}

	@Test
	public void tripsOfAMonthLoadTheirSecondPage() {
		ApiServer server = TestServer.serve("{\"api\": {\"trips/month/7.json\": " + trips("July", 12) + "}}");
		Activity activity = Robolectric.buildActivity(DestinationTripsActivity.class,
				new Intent().putExtra("month", 7)).setup().get();
		TestServer.settle();
		PullToRefreshListView list = listShowing(activity.getWindow().getDecorView(), "July 1\n");
		assertNotNull(list);

		scrollToEnd(list);
		assertTrue(requested(server, "/api/trips/month/7.json", "2"));
		assertTrue(end(list).contains("July 12\n"));
	}

	@Test
	public void articlesPageThroughAndTheFirstPageIsShownAgainWithoutTheServer() {
		StringBuilder articles = new StringBuilder("[");
		for (int i = 1; i <= 12; i++) {
			articles.append(i > 1 ? "," : "").append("{\"id\": ").append(i).append(", \"name\": \"Article ").append(i)
					.append("\", \"updated_at\": 100}");
		}
		ApiServer server = TestServer.serve("{\"api\": {\"articles.json\": " + articles + "]}}");
		Activity online = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		online.getActionBar().setSelectedNavigationItem(2);
		TestServer.settle();
		PullToRefreshListView list = listShowing(online.findViewById(R.id.pager), "Article 1\n");
		scrollToEnd(list);
		assertTrue(requested(server, "/api/articles.json", "2"));
		assertTrue(end(list).contains("Article 12\n"));

		// The server now answers nothing. Page 1 is still asked for, yet Article 1 must show from
		// what the first run kept.
		server = TestServer.serve("{}");
		Activity offline = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		offline.getActionBar().setSelectedNavigationItem(2);
		TestServer.settle();
		assertTrue(requested(server, "/api/articles.json", "1"));
		assertNotNull(listShowing(offline.findViewById(R.id.pager), "Article 1\n"));
	}
}
