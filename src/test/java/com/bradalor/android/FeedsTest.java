package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.server.ApiServer;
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

	static final String USERS = "\"users\": [{\"id\": 1, \"email\": \"ann@example.org\", \"password\": \"pw\", \"token\": \"t1\", \"name\": \"Ann\"}]";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void signOut() {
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

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the list to its end and lets it come to rest, as a finger would. */
	static void scrollToEnd(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		listView.setSelection(listView.getCount() - 1);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
		list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.settle();
	}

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
			assertEquals("Basic dDE=", request.headers.get("Authorization"));
			checked |= request.path.equals("/api/notifications/check.json");
		}
		assertTrue(checked);
		assertEquals(3, BradaLorApplication.getInstance().getPreferences()
				.getInt(RuntimeEnvironment.getApplication().getString(R.string.pref_int_unread_nofication_count), 0));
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
}
