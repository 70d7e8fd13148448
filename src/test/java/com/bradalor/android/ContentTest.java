package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.DestinationAddTipActivity;
import com.bradalor.android.destination.DestnationArticleCommentActivity;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.server.ApiServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.datepicker.DatePicker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContentTest {
	static final String ANN = "{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\", \"mobilephone\": \"5550100\"}";
	static final String BO = "{\"id\": 2, \"name\": \"Bo\"}";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void signIn() {
		BradaLorApplication.setCurrentUser(GsonHelper.jsonToType(ANN, CurrentUser.class));
		BradaLorApplication.getInstance().updateToken();
	}

	static ApiServer serve(String api) {
		return TestServer.serve("{\"users\": [" + ANN.replace("}", ", \"email\": \"a@b.c\", \"password\": \"pw\"}") + ", "
				+ BO + "], \"api\": {" + api + "}}");
	}

	static Map<String, String> last(ApiServer server, String method, String path) {
		List<ApiServer.Request> requests = server.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).method.equals(method) && requests.get(i).path.equals(path)) {
				return requests.get(i).form;
			}
		}
		return null;
	}

	static Map<String, String> form(String... pairs) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	@Test
	public void aNewTipReachesTheServer() {
		ApiServer server = serve("");
		FragmentActivity activity = Robolectric.buildActivity(DestinationAddTipActivity.class, new Intent()
				.putExtra("name", "Rome-Food").putExtra("target_type", "DestinationTip").putExtra("target_id", 7L))
				.setup().get();
		activity.findViewById(R.id.tips_suggestion_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("DialogDatePickerFragment")).getDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, 2, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String date = TestServer.texts(activity.findViewById(R.id.tips_suggestion_date));
		assertTrue(date, date.contains("2025.3"));
		((EditText) activity.findViewById(R.id.tips_suggestion_content)).setText("Eat late");
		shadowOf(activity).clickMenuItem(R.id.menu_submit);
		TestServer.settle();
		assertEquals(form("target_type", "DestinationTip", "target_id", "7", "text", "Eat late", "travel_date", "202503"),
				last(server, "POST", "/api/tips_feedbacks.json"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anArticleCommentIsPosted() {
		ApiServer server = serve("\"trip_comments.json\": [{\"id\": 3, \"text\": \"Lovely\", \"commentable_type\": \"Article\", "
				+ "\"commentable_id\": 9, \"user\": " + BO + "}]");
		Activity activity = Robolectric.buildActivity(DestnationArticleCommentActivity.class,
				new Intent().putExtra("id", 9L).putExtra("commentsCount", 1)).setup().get();
		TestServer.settle();
		assertTrue(TestServer.texts(activity.findViewById(R.id.content)).contains("Lovely"));

		((EditText) activity.findViewById(R.id.comment_content)).setText("Worth the walk");
		activity.findViewById(R.id.comment_submit_container).performClick();
		TestServer.settle();
		assertEquals(form("commentable_id", "9", "commentable_type", "Article", "text", "Worth the walk"),
				last(server, "POST", "/api/trip_comments.json"));
		String shown = TestServer.texts(activity.findViewById(R.id.content));
		assertTrue(shown, shown.indexOf("Worth the walk") < shown.indexOf("Lovely"));
		activity.finish();
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("commentsCount", 0));
	}
}
