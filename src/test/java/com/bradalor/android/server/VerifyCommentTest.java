package com.bradalor.android.server;

import static com.bradalor.android.server.VerifySlideTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bradalor.android.CommentActivity;
import com.bradalor.android.MediaTest;
import com.bradalor.android.R;
import com.bradalor.android.TestServer;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user with no phone number comments: VerifyEnter asks for the number and runs the slide check. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCommentTest {
	private ApiServer server;
	private CommentActivity activity;

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void postWithoutPhone() throws Exception {
		// A signed-in user with token t1 and no phone number; trip_comments.json answers an empty
		// list.
		server = TestServer.serve("{\"users\": [{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\"}], \"api\": {\"trip_comments.json\": []}}");
		BradaLorApplication.setCurrentUser(GsonHelper.jsonToType("{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\"}", CurrentUser.class));
		BradaLorApplication.getInstance().updateToken();
		activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("obj_id", "9")
				.putExtra("comment_type", "Note").putExtra("comments_count", 0).putExtra("desc", "Our picnic")).setup().get();
		TestServer.settle();
		MediaTest.post(activity, "Hello");
		// Posting stops at the phone dialog, held by the support fragment manager. The slide
		// dialog below is held by the framework one.
		await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogInput") != null);
	}

	@After
	public void signOut() {
		// Later tests start signed out.
		BradaLorApplication.getInstance().clearToken();
		BradaLorApplication.setCurrentUser(null);
	}

	private AlertDialog phoneDialog() {
		return (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogInput")).getDialog();
	}

	@Test
	public void numberAndFullSlidePostTheComment() throws Exception {
		AlertDialog dialog = phoneDialog();
		((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("5551234");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> activity.getFragmentManager().findFragmentByTag("SlideDialog") != null);
		DialogFragment slider = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
		// Thirty moves 15 ms apart pass the slide. A single quick move would bring the tap check
		// instead.
		VerifySlideTest.slide(slider.getDialog().findViewById(R.id.slide_view), 30, 15);
		await(() -> MediaTest.last(server, "POST") != null && MediaTest.last(server, "POST").path.endsWith("trip_comments.json"));
		assertEquals("Hello", MediaTest.last(server, "POST").form.get("text"));
		// The number is kept on the current user once the check passes.
		assertEquals("5551234", BradaLorApplication.getCurrentUser().getMobilephone());
	}

	@Test
	public void cancelledCheckPostsNothing() throws Exception {
		phoneDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertNull(BradaLorApplication.getCurrentUser().getMobilephone());
		// Cancelling must send no POST at all, not merely no comment.
		for (ApiServer.Request request : server.requests()) {
			assertTrue(!request.method.equals("POST"));
		}
	}
}
