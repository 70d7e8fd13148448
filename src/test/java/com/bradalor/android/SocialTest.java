package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.frag.MessageFragment;
import com.bradalor.android.frag.MyFavoriteFragment;
import com.bradalor.android.frag.MyLikesFragment;
import com.bradalor.android.frag.NotificationsFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SocialTest {
	static final String ANN = "{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\"}";
	static final String BO = "{\"id\": 2, \"name\": \"Bo\"}";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void signIn() {
		// the main screen's offline tabs ask for the download service
		TestServer.bindServices();
		BradaLorApplication.setCurrentUser(GsonHelper.jsonToType(ANN, CurrentUser.class));
		BradaLorApplication.getInstance().updateToken();
	}

	static ApiServer serve(String api) {
		return TestServer.serve("{\"users\": [" + ANN.replace("}", ", \"email\": \"a@b.c\", \"password\": \"pw\"}") + ", "
				+ BO + "], \"api\": {" + api + "}}");
	}

	static String texts(Fragment fragment) {
		return TestServer.texts(fragment.getView());
	}

	static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
		for (Fragment fragment : ((NewMainActivity) main).mFragments) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type + " is no tab");
	}

	static void click(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String last(ApiServer server, String method, String path) {
		List<ApiServer.Request> requests = server.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).method.equals(method) && requests.get(i).path.equals(path)) {
				return new TreeMap<String, String>(requests.get(i).form).toString();
			}
		}
		return null;
	}

	static final String NOTIFICATIONS = "\"notifications.json\": [{\"notify_type\": \"TripComment\", \"created_at\": 1400000000, "
			+ "\"trip_comment\": {\"id\": 31, \"trip_id\": 5, \"trip_name\": \"Rome\", \"text\": \"Lovely photos\", \"manage\": true, "
			+ "\"user\": " + BO + "}}, {\"notify_type\": \"Friend\", \"created_at\": 1400000000, \"friend\": {\"id\": 40, "
			+ "\"text\": \"follows you\", \"user\": " + BO + "}}], \"trip_comments.json\": [{\"id\": 31, \"text\": \"Lovely photos\"}]";

	@Test
	public void notificationsTabListsTheServersNotificationsAndACommentsPreviewOpensItsTrip() {
		serve(NOTIFICATIONS);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		NotificationsFragment notifications = tab(main, NotificationsFragment.class);
		assertTrue(texts(notifications), texts(notifications).contains("Bo\nLovely photos\nRome\n")
				&& texts(notifications).contains("Bo\nfollows you\n"));

		// the tab keeps its view when the farthest tab shows: its layout's list fragment can't be inflated twice
		main.mViewPager.setCurrentItem(main.mFragments.size() - 1, false);
		main.mViewPager.setCurrentItem(main.mFragments.indexOf(notifications), false);
		TestServer.settle();
		notifications.getView().findViewById(R.id.notification_item_preview).performClick();
		Intent trip = nextStarted();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals(5L, trip.getLongExtra("trip_id", 0));
	}

	@Test
	public void aReplyToACommentPostsIt() {
		ApiServer server = serve(NOTIFICATIONS);
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		View view = tab(main, NotificationsFragment.class).getView();
		click((ListView) view.findViewById(android.R.id.list), 0);
		assertTrue(view.findViewById(R.id.notification_reply_container).isShown());
		((EditText) view.findViewById(R.id.notification_reply_content)).setText("Thanks!");
		view.findViewById(R.id.notification_reply_submit_container).performClick();
		TestServer.settle();
		assertEquals("{commentable_id=5, commentable_type=Trip, reply_to_id=31, text=Thanks!}",
				last(server, "POST", "/api/trip_comments.json"));
		assertFalse(view.findViewById(R.id.notification_reply_container).isShown());
	}

	@Test
	public void aCommentIsDeletedOnceConfirmed() {
		ApiServer server = serve(NOTIFICATIONS);
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		NotificationsFragment notifications = tab(main, NotificationsFragment.class);
		notifications.getView().findViewById(R.id.notification_item_delete).performClick();
		TestServer.settle();
		assertEquals(null, last(server, "DELETE", "/api/trip_comments/31.json"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		assertEquals("{}", last(server, "DELETE", "/api/trip_comments/31.json"));
		assertFalse(texts(notifications), texts(notifications).contains("Lovely photos"));
	}

	@Test
	public void pushMarksUnreadCheckStoresTheServersCountsAndAClickOpensTheTab() throws Exception {
		String toAnn = "{\"thread_id\": \"1-2\", \"text\": \"Hi\", \"sender\": " + BO + ", \"receiver\": {\"id\": 1}%s}";
		serve(NOTIFICATIONS.replace("\"notify_type\": \"Friend\"", "\"read\": true, \"notify_type\": \"Friend\"")
				+ ", \"private_messages/1-2.json\": [" + String.format(toAnn, "") + ", " + String.format(toAnn, "") + ", "
				+ String.format(toAnn, ", \"read\": true") + "]");
		BradaLorApplication application = BradaLorApplication.getInstance();
		SharedPreferences preferences = application.getPreferences();
		preferences.edit().clear().commit();
		PushAgent push = PushAgent.getInstance(application);
		push.onMessage(new UMessage(new JSONObject("{\"custom\": \"\"}")));
		push.onMessage(new UMessage(new JSONObject("{\"custom\": \"{\\\"s_type\\\": \\\"PrivateMessage\\\"}\"}")));
		for (Intent message; (message = shadowOf(application).getNextStartedService()) != null;) {
			Robolectric.buildIntentService(UmengMessageIntentService.class, message).create().handleIntent();
		}
		assertEquals(1, preferences.getInt(application.getString(R.string.pref_int_unread_nofication_count), 0));
		assertEquals(1, preferences.getInt(application.getString(R.string.pref_int_unread_private_message_count), 0));

		application.checkNotifications();
		TestServer.settle();
		assertEquals(1, preferences.getInt(application.getString(R.string.pref_int_unread_nofication_count), 0));
		assertEquals(2, preferences.getInt(application.getString(R.string.pref_int_unread_private_message_count), 0));

		push.onNotificationClick(new UMessage(new JSONObject("{\"custom\": \"{\\\"s_type\\\": \\\"PrivateMessage\\\", \\\"s_id\\\": \\\"1\\\"}\"}")));
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, nextStarted()).setup().get();
		assertEquals(main.mFragments.indexOf(main.mMessageFragment), main.mViewPager.getCurrentItem());
		push.onNotificationClick(new UMessage(new JSONObject("{}")));
		main.onNewIntent(nextStarted());
		assertEquals(main.mFragments.indexOf(main.mNotificationsFragment), main.mViewPager.getCurrentItem());
		assertEquals(0, preferences.getInt(application.getString(R.string.pref_int_unread_nofication_count), -1));
	}

	@Test
	public void favoritesListOpenAndDeleteOnceConfirmed() {
		ApiServer server = serve("\"favorites.json\": [{\"favorable_type\": \"Trip\", \"favorable_id\": 5, \"name\": \"Rome\", \"user_id\": 1}, "
				+ "{\"favorable_type\": \"Article\", \"favorable_id\": 8, \"name\": \"Oslo in a day\", \"user_id\": 1}]");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		MyFavoriteFragment favorites = tab(main, MyFavoriteFragment.class);
		assertTrue(texts(favorites), texts(favorites).contains("Rome\n") && texts(favorites).contains("Oslo in a day\n"));

		ListView list = favorites.getListView();
		click(list, 0);
		Intent trip = nextStarted();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals(5L, trip.getLongExtra("trip_id", 0));

		int position = list.getHeaderViewsCount() + 1;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		TestServer.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		assertEquals("{favorable_id=8, favorable_type=Article}", last(server, "POST", "/api/favorites.json"));
		assertFalse(texts(favorites), texts(favorites).contains("Oslo"));
		main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		assertTrue(texts(tab(main, MyFavoriteFragment.class)).contains("Rome\n"));
		assertFalse(texts(tab(main, MyFavoriteFragment.class)).contains("Oslo"));
	}

	@Test
	public void likedPicturesShowAndOpenInTheMediaScreen() {
		serve("\"users/likes/1.json\": [{\"id\": 9, \"photo_url\": \"{{server}}a.png\"}, {\"id\": 10, \"photo_url\": \"{{server}}b.png\"}]");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		GridView grid = tab(main, MyLikesFragment.class).getPullToRefreshGridView().getRefreshableView();
		assertEquals(2, grid.getChildCount());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent media = nextStarted();
		assertEquals(GeneralMediaActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(1, media.getIntExtra("position", -1));
		List<GeneralMediaItemInterface> content = BradaLorApplication.getInstance().getGeneralMediaContent();
		assertTrue(content.get(1).getImageUrl().endsWith("b.png"));
	}

	@Test
	public void theUsersTabsAskForASignInWhenNobodyIsSignedIn() {
		signInFromTheFavoritesTab(false);
	}

	/** After a rotation the main screen works with the pages the pager restored. */
	@Test
	public void theUsersTabsSignInAfterTheScreenIsRecreated() {
		signInFromTheFavoritesTab(true);
	}

	private static void signInFromTheFavoritesTab(boolean recreate) {
		BradaLorApplication.setCurrentUser(null);
		BradaLorApplication.getInstance().clearToken();
		serve("\"favorites.json\": [{\"favorable_type\": \"Trip\", \"favorable_id\": 5, \"name\": \"Rome\", \"user_id\": 1}]");
		ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = (recreate ? controller.recreate() : controller).get();
		TestServer.settle();
		main.mViewPager.setCurrentItem(main.mFragments.indexOf(main.mMyFavoriteFragment));
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) activity.findViewById(R.id.login_email)).setText("a@b.c");
		((EditText) activity.findViewById(R.id.login_password)).setText("pw");
		activity.findViewById(R.id.login_button).performClick();
		TestServer.settle();
		shadowOf(main).receiveResult(login, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		TestServer.settle();
		assertTrue(texts(main.mMyFavoriteFragment), texts(main.mMyFavoriteFragment).contains("Rome\n"));
	}

	@Test
	public void messagesTabOpensAConversationWhereASentMessageAppears() {
		String message = "{\"thread_id\": \"1-2\", \"text\": \"%s\", \"created_at\": 1400000000, \"sender\": " + BO
				+ ", \"receiver\": {\"id\": 1, \"name\": \"Ann\"}}";
		ApiServer server = serve("\"private_messages.json\": [" + String.format(message, "See you in Rome")
				+ "], \"private_messages/1-2.json\": [" + String.format(message, "See you in Rome") + ", "
				+ String.format(message, "Hello") + "]");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		MessageFragment messages = tab(main, MessageFragment.class);
		assertTrue(texts(messages), texts(messages).contains("Bo\nSee you in Rome"));

		click(messages.getListView(), 0);
		Intent conversation = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("1-2", conversation.getStringExtra("thread_id"));
		assertEquals(2L, conversation.getLongExtra("uid", 0));
		Activity activity = Robolectric.buildActivity(ConversationActivity.class, conversation).setup().get();
		TestServer.settle();
		String shown = TestServer.texts(activity.findViewById(android.R.id.list));
		assertTrue(shown, shown.indexOf("Hello") < shown.indexOf("See you in Rome"));

		((EditText) activity.findViewById(R.id.msg_center_conversation_input)).setText("Tomorrow at ten");
		activity.findViewById(R.id.msg_center_conversation_submit_container).performClick();
		TestServer.settle();
		assertEquals("{receiver_id=2, text=Tomorrow at ten}", last(server, "POST", "/api/private_messages.json"));
		shown = TestServer.texts(activity.findViewById(android.R.id.list));
		assertTrue(shown, shown.endsWith("Tomorrow at ten\nmoments ago\n"));
		activity = Robolectric.buildActivity(ConversationActivity.class, conversation).setup().get();
		TestServer.settle();
		shown = TestServer.texts(activity.findViewById(android.R.id.list));
		assertTrue(shown, shown.endsWith("Tomorrow at ten\nmoments ago\n"));
	}

	/** Pulling the messages down while their next page loads keeps both pages. */
	@Test
	public void aPullWhileTheNextPageOfMessagesLoadsKeepsBothPages() {
		StringBuilder messages = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			messages.append(i > 1 ? ", " : "").append("{\"thread_id\": \"1-").append(i).append("\", \"text\": \"Note ").append(i)
					.append("\", \"created_at\": 1400000000, \"sender\": ").append(BO).append("}");
		}
		serve("\"private_messages.json\": [" + messages + "]");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		MessageFragment fragment = tab(main, MessageFragment.class);
		PullToRefreshListView list = (PullToRefreshListView) fragment.getPullToRefreshListView();
		TestServer.scrollToTheEnd(list);
		list.setRefreshing();
		TestServer.settle();
		assertEquals(12, fragment.getListAdapter().getCount());
	}

	/** A message deletion that fails after the main screen has closed is dropped without a crash. */
	@Test
	public void aMessageDeletionThatFailsAfterTheScreenClosedIsDropped() {
		serve("\"private_messages.json\": [{\"thread_id\": \"1-2\", \"text\": \"Hi\", \"created_at\": 1400000000, \"sender\": " + BO + "}]");
		ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
		TestServer.settle();
		tab(controller.get(), MessageFragment.class).getView().findViewById(R.id.msg_item_delete).performClick();
		TestServer.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.pause().stop().destroy();
		TestServer.settle();
	}

	@Test
	public void anAvatarOpensTheUsersPageWithTheirTrips() {
		serve(NOTIFICATIONS + ", \"users/2.json\": {\"id\": 2, \"name\": \"Bo\", \"trips\": [{\"id\": 5, \"name\": \"Rome\", \"photos_count\": 12}, "
				+ "{\"id\": 6, \"name\": \"Oslo\"}]}");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestServer.settle();
		tab(main, NotificationsFragment.class).getView().findViewById(R.id.notification_item_avatar).performClick();
		Activity activity = Robolectric.buildActivity(UserActivity.class, nextStarted()).setup().get();
		TestServer.settle();
		String shown = TestServer.texts(activity.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Bo\nRome\n") && shown.contains("12 photos") && shown.contains("Oslo"));
		click(((PullToRefreshListView) activity.findViewById(R.id.user_trip_list)).getRefreshableView(), 1);
		assertEquals(6L, nextStarted().getLongExtra("trip_id", 0));
	}
}
