package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.manager.MediaPlayerManager;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripMapActivity;
import com.bradalor.android.trip.TripMediaGalleryActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MediaTest {

	static final String USERS = "\"users\": [{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\", \"mobilephone\": \"555\"}, {\"id\": 2, \"name\": \"Bo\"}]";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	static void signIn() {
		BradaLorApplication.setCurrentUser(GsonHelper.jsonToType("{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\", \"mobilephone\": \"555\"}", CurrentUser.class));
		BradaLorApplication.getInstance().updateToken();
	}

	public static ApiServer.Request last(ApiServer server, String method) {
		List<ApiServer.Request> requests = server.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).method.equals(method)) {
				return requests.get(i);
			}
		}
		return null;
	}

	public static void post(CommentActivity activity, String text) {
		((EditText) activity.findViewById(R.id.comment_content)).setText(text);
		activity.findViewById(R.id.comment_submit_container).performClick();
		TestServer.settle();
	}

	/** A note's comments are listed; one posts, a reply names its comment, an own one deletes once confirmed. */
	@Test
	public void commentsListPostReplyAndDelete() {
		ApiServer server = TestServer.serve("{" + USERS + ", \"api\": {\"trip_comments.json\": ["
				+ "{\"id\": 50, \"text\": \"Lovely\", \"commentable_id\": 9, \"commentable_type\": \"Note\", \"created_at\": 1400000000, \"user\": {\"id\": 2, \"name\": \"Bo\"}},"
				+ "{\"id\": 51, \"text\": \"Elsewhere\", \"commentable_id\": 8, \"commentable_type\": \"Note\", \"created_at\": 1400000000, \"user\": {\"id\": 2, \"name\": \"Bo\"}}]}}");
		signIn();
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("obj_id", "9")
				.putExtra("comment_type", "Note").putExtra("comments_count", 1).putExtra("desc", "Our picnic")).setup().get();
		TestServer.settle();
		ListView list = activity.holder.commentList;
		String shown = TestServer.texts(list);
		assertTrue(shown, shown.contains("Our picnic") && shown.contains("Lovely") && !shown.contains("Elsewhere"));

		post(activity, "Nice!");
		ApiServer.Request posted = last(server, "POST");
		assertEquals("/api/trip_comments.json", posted.path);
		assertEquals("9 Note Nice! null", posted.form.get("commentable_id") + " " + posted.form.get("commentable_type") + " "
				+ posted.form.get("text") + " " + posted.form.get("reply_to_id"));
		assertEquals("Nice!", activity.mCommentAdapter.getItem(0).getText());
		assertTrue(TestServer.texts(list).contains(String.format(activity.getString(R.string.comment_comments), 2)));

		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals(String.format(activity.getString(R.string.read_trip_reply_to), "Bo"), ((EditText) activity.findViewById(R.id.comment_content)).getHint().toString());
		post(activity, "Thanks");
		assertEquals("50", last(server, "POST").form.get("reply_to_id"));

		list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.comment_item_delete).performClick();
		TestServer.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		assertEquals("Nice!", activity.mCommentAdapter.getItem(0).getText());
		assertTrue(last(server, "DELETE").path.startsWith("/api/trip_comments/"));
		assertTrue(!TestServer.texts(list).contains("Thanks"));
	}

	/** The trip's places with a location become markers joined by a line; the strip lists all. */
	@Test
	public void tripMapMarksThePlacesAndReturnsTheTappedOne() {
		String trip = "{\"id\":7,\"name\":\"Rome\",\"trip_days\":[{\"id\":1,\"nodes\":["
				+ "{\"id\":11,\"entry_name\":\"Colosseum\",\"entry_type\":\"Attraction\",\"lat\":41.89,\"lng\":12.49},"
				+ "{\"id\":12,\"entry_name\":\"Nowhere\",\"entry_type\":\"Attraction\"}]},"
				+ "{\"id\":2,\"nodes\":[{\"id\":13,\"entry_name\":\"Pantheon\",\"entry_type\":\"Attraction\",\"lat\":41.90,\"lng\":12.48}]}]}";
		TripMapActivity activity = Robolectric.buildActivity(TripMapActivity.class,
				new Intent().putExtra("trip", trip)).setup().get();
		TestServer.settle();

		List<MarkerWrap> markers = ReflectionHelpers.getField(activity, "markers");
		assertEquals(2, markers.size());
		assertEquals("Colosseum", ((Node) markers.get(0).getTag()).getEntryName());
		assertEquals(new LatLng(41.90, 12.48), markers.get(1).getPosition());
		PolylineWrap line = ReflectionHelpers.getField(activity, "polylineWrap");
		Polyline polyline = ReflectionHelpers.getField(line, "mPolyline");
		assertEquals(Arrays.asList(new LatLng(41.89, 12.49), new LatLng(41.90, 12.48)), polyline.getPoints());

		HListView strip = (HListView) activity.findViewById(R.id.plan_map_node_list);
		assertEquals(3, strip.getAdapter().getCount());
		strip.performItemClick(null, 1, 1);
		assertEquals(activity.getString(R.string.plan_map_node_no_latlng), ShadowToast.getTextOfLatestToast());
		strip.performItemClick(null, 2, 2);
		View fragmentView = ((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.trip_map)).getView();
		ViewGroup map = (ViewGroup) (fragmentView instanceof MapView ? fragmentView : ((ViewGroup) fragmentView).getChildAt(0));
		View window = map.getChildAt(map.getChildCount() - 1);
		assertTrue(TestServer.texts(window).contains("Pantheon"));
		window.performClick();
		assertTrue(activity.isFinishing());
		Node located = shadowOf(activity).getResultIntent().getParcelableExtra("locate_item");
		assertEquals(Long.valueOf(13), located.getRemoteId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/** With use_application_data, the pager goes through the Application's general media content from "position". */
	@Test
	public void generalMediaPagesTheApplicationsContent() {
		ArrayList<GeneralMediaItemInterface> content = new ArrayList<GeneralMediaItemInterface>();
		for (String desc : new String[] { "Harbour", "Lighthouse" }) {
			GeneralMediaItem item = new GeneralMediaItem();
			item.setImageUrl(TestServer.start().url() + "photos/" + desc + ".jpg");
			item.setDesc(desc);
			content.add(item);
		}
		BradaLorApplication.getInstance().setGeneralMediaContent(content);
		GeneralMediaActivity activity = Robolectric.buildActivity(GeneralMediaActivity.class,
				new Intent().putExtra("use_application_data", true).putExtra("position", 1)).setup().get();
		TestServer.settle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.trip_media_gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(TestServer.texts(pager.findViewWithTag(content.get(1))).contains("Lighthouse"));
	}

	/** A photo page's like reaches the server; the page shows the new count and the trip handed back carries it. */
	@Test
	public void galleryLikeReachesTheServerAndTheResult() {
		ApiServer server = TestServer.serve("{" + USERS + "}");
		signIn();
		GalleryImageView page = galleryPage("{\"id\": 21, \"description\": \"Arches\", \"photo\": {\"id\": 31, \"url\": \""
				+ server.url() + "photos/arches\"}}");
		Activity activity = (Activity) page.getContext();
		assertTrue(TestServer.texts(page).contains("Arches"));
		page.getLikeMask().performClick();
		TestServer.settle();
		ApiServer.Request like = last(server, "POST");
		assertEquals("/api/trip_likes.json 21 Note true", like.path + " " + like.form.get("likeable_id") + " "
				+ like.form.get("likeable_type") + " " + like.form.get("like"));
		assertEquals("1", page.getLikeMask().getText().toString());
		assertTrue(page.getLikeMask().isSelected());
		activity.finish();
		Trip returned = GsonHelper.getGsonInstance().fromJson(shadowOf(activity).getResultIntent().getStringExtra("trip"), Trip.class);
		assertEquals(Integer.valueOf(1), TripHelper.getNoteList(returned).get(0).getLikesCount());
	}

	/** A note's audio that failed to load plays when it is tapped again. */
	@Test
	public void anAudioThatFailedToLoadPlaysOnTheNextTap() {
		String url = TestServer.start().url() + "audio/bells.amr";
		DataSource source = DataSource.toDataSource(url);
		ShadowMediaPlayer.addException(source, new IOException("offline"));
		GalleryImageView page = galleryPage("{\"id\": 21, \"photo\": {\"id\": 31, \"url\": \"" + TestServer.start().url()
				+ "photos/arches\"}, \"audio\": {\"id\": 41, \"url\": \"" + url + "\", \"time_length\": 3}}");
		page.getAudioPlayView().performClick();
		ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowMediaPlayer.class, "exceptions").clear();
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
		page.getAudioPlayView().performClick();
		assertTrue(MediaPlayerManager.getInstance().getMediaPlayer().isPlaying());
	}

	/** The gallery of a trip whose one place holds the given note, on that note's page. */
	private static GalleryImageView galleryPage(String note) {
		String trip = "{\"id\": 7, \"name\": \"Rome\", \"user\": {\"id\": 2, \"name\": \"Bo\"}, \"trip_days\": [{\"id\": 1, \"nodes\": ["
				+ "{\"id\": 11, \"entry_name\": \"Colosseum\", \"notes\": [" + note + "]}]}]}";
		TripMediaGalleryActivity activity = Robolectric.buildActivity(TripMediaGalleryActivity.class,
				new Intent().putExtra("trip", trip)).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.trip_media_gallery_pager);
		pager.setCurrentItem(1);
		TestServer.settle();
		GalleryImageView page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GalleryImageView) {
				page = (GalleryImageView) pager.getChildAt(i);
			}
		}
		return page;
	}
}
