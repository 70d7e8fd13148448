package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.frag.MessageFragment;
import com.bradalor.android.frag.MyLikesFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.User;
import com.bradalor.android.server.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
				// the pager makes a tab's page when it or a tab beside it is chosen
				main.getActionBar().setSelectedNavigationItem(((NewMainActivity) main).mFragments.indexOf(fragment));
				TestServer.settle();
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

	@Test
	public void userPageShowsTheUserAndTheirTrips() {
		serve("\"users/2.json\": {\"id\": 2, \"name\": \"Bo\", \"trips\": [{\"id\": 5, \"name\": \"Rome\", \"photos_count\": 12}, "
				+ "{\"id\": 6, \"name\": \"Oslo\"}]}");
		Activity activity = Robolectric.buildActivity(UserActivity.class,
				new Intent().putExtra("user", GsonHelper.jsonToType(BO, User.class))).setup().get();
		TestServer.settle();
		String shown = TestServer.texts(activity.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Bo\nRome\n0 days, 12 photos") && shown.contains("Oslo"));
	}
}
