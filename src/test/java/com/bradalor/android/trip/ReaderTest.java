package com.bradalor.android.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bradalor.android.NewMainActivity;
import com.bradalor.android.R;
import com.bradalor.android.TestServer;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.customview.trainflow.TrainItemImageView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.server.ApiServer;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The trip reader: a trip of the server or of the device, likes, favourites, passwords, the push route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1400dp-h700dp-land")
public class ReaderTest {
	/**
	 * Served as a photo file with a "base64:" prefix in trip().
	 */
	static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void phone() {
		TestServer.bindServices();
	}

	static String trip(String extra) {
		// extra goes right after the user object, so it must begin with a comma; "" gives the
		// plain trip. Note 31 has no photo, and note 32 has photo 41 of 4 × 3.
		return "{\"api\": {\"trips/5.json\": {\"id\": 5, \"name\": \"Rome in spring\", \"user\": {\"id\": 2, \"name\": \"Ann\"}" + extra + ","
				+ " \"trip_days\": [{\"id\": 11, \"day\": 1, \"nodes\": ["
				+ " {\"id\": 21, \"entry_name\": \"Rome\", \"notes\": [{\"id\": 31, \"description\": \"Arrived in the rain\"}]},"
				+ " {\"id\": 22, \"entry_name\": \"Colosseum\", \"entry_type\": \"Attraction\", \"notes\": [{\"id\": 32,"
				+ " \"description\": \"The arena\", \"photo\": {\"id\": 41, \"url\": \"{{server}}photos/1.png\", \"image_width\": 4, \"image_height\": 3}}]}]}]}},"
				+ " \"users\": [{\"id\": 1, \"email\": \"a@b.c\", \"token\": \"t1\", \"name\": \"Bob\"}],"
				+ " \"files\": {\"photos/1.png\": \"base64:" + PHOTO + "\"}}";
	}

	static void signIn(boolean signedIn) {
		BradaLorApplication app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		CurrentUser user = null;
		// User 1 with token t1 matches the served users entry. The token is updated only after the
		// user is set.
		if (signedIn) {
			user = new CurrentUser();
			user.setId(1);
			user.setToken("t1");
		}
		BradaLorApplication.setCurrentUser(user);
		if (signedIn)
			app.updateToken();
		else
			app.clearToken();
	}

	static TripVerticalTrainFlowActivity read(long tripId, boolean fromServer) {
		// With from_server false the trip comes from the device, and the server gets no request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripVerticalTrainFlowActivity.class)
				.putExtra("trip_id", tripId).putExtra("from_server", fromServer);
		TripVerticalTrainFlowActivity activity = Robolectric.buildActivity(TripVerticalTrainFlowActivity.class, intent).setup().get();
		TestServer.settle();
		return activity;
	}

	static String texts(TripVerticalTrainFlowActivity activity) {
		return TestServer.texts(activity.getWindow().getDecorView());
	}

	static boolean received(ApiServer server, String method, String path, String form) {
		// Method and path must match exactly. The form only has to contain the given text, so ""
		// matches any form.
		for (ApiServer.Request r : server.requests())
			if (r.method.equals(method) && r.path.equals(path) && r.form.toString().contains(form))
				return true;
		return false;
	}

	@Test
	public void aServerTripShowsItsDaysPlacesNotesAndPhotos() {
		signIn(false);
		// a photo no other test loads, so no cache of the image loader answers for the server
		ApiServer server = TestServer.serve(trip("").replace("photos/1.png", "photos/2.png"));
		TripVerticalTrainFlowActivity activity = read(5, true);
		String texts = texts(activity);
		for (String shown : new String[] { "DAY 1", "Arrived in the rain", "Colosseum", "The arena" })
			assertTrue(texts, texts.contains(shown));
		// The photo is asked for under its '-display' name.
		assertTrue(received(server, "GET", "/photos/2.png-display", ""));
		HListView flow = (HListView) activity.findViewById(R.id.trip_read_trainflow_listview);
		// Child 3 of the flow is the photo's item at this screen size.
		assertNotNull(((ImageViewWithProgress) ((TrainItemImageView) flow.getChildAt(3)).getContentView()).getImageView().getDrawable());
	}

	@Test
	public void aTripOnTheDeviceOpensWithoutTheServer() {
		// Each insert comes before its id is used as the parent id of the next level.
		DaoSession session = ((BradaLorApplication) RuntimeEnvironment.getApplication()).getDaoSession();
		Trip trip = new Trip();
		trip.setName("Lisbon");
		session.insert(trip);
		TripDay day = new TripDay();
		day.setDay(1);
		day.setTripId(trip.getId());
		session.insert(day);
		for (String name : new String[] { "Alfama", "Belem" }) {
			Node node = new Node();
			node.setEntryName(name);
			node.setTripDayId(day.getId());
			session.insert(node);
			Note note = new Note();
			note.setDescription("Tram to " + name);
			note.setNodeId(node.getId());
			session.insert(note);
		}
		ApiServer server = TestServer.serve("");
		String texts = texts(read(trip.getId(), false));
		assertTrue(texts, texts.contains("Tram to Alfama") && texts.contains("Belem") && texts.contains("Tram to Belem"));
		// Not one request: the device trip needs no server at all.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void likesAndFavouritesReachTheServer() {
		signIn(true);
		ApiServer server = TestServer.serve(trip(""));
		TripVerticalTrainFlowActivity activity = read(5, true);
		HListView flow = (HListView) activity.findViewById(R.id.trip_read_trainflow_listview);
		// Child 1 is the note of the first place, note 31.
		TrainItemMaskedView note = (TrainItemMaskedView) flow.getChildAt(1);
		note.getLikeMask().performClick();
		TestServer.settle();
		assertTrue(received(server, "POST", "/api/trip_likes.json", "likeable_id=31"));
		// Looked up again, as the list may have rebuilt its items.
		note = (TrainItemMaskedView) flow.getChildAt(1);
		assertEquals("1", note.getLikeMask().getText().toString());
		assertTrue(note.getLikeMask().isSelected());

		activity.findViewById(R.id.trip_read_favorite).performClick();
		TestServer.settle();
		assertTrue(received(server, "POST", "/api/favorites.json", "favorable_id=5"));
		assertTrue(activity.findViewById(R.id.trip_read_favorite).isSelected());
		// A second click takes the favourite back.
		activity.findViewById(R.id.trip_read_favorite).performClick();
		TestServer.settle();
		assertFalse(activity.findViewById(R.id.trip_read_favorite).isSelected());
	}

	@Test
	public void aTripWithAPasswordOpensOnlyWithIt() throws Exception {
		signIn(false);
		// The password is the MD5 hex of "<trip id>-<password>", here "5-secret". %032x keeps
		// leading zeros that BigInteger drops.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("5-secret".getBytes("UTF-8"))));
		TestServer.serve(trip(", \"privacy\": true, \"password\": \"" + md5 + "\""));
		TripVerticalTrainFlowActivity activity = read(5, true);
		assertFalse(texts(activity).contains("Colosseum"));
		// A wrong answer keeps the trip hidden; the next answer goes to the latest dialog.
		answer("guess");
		assertFalse(texts(activity).contains("Colosseum"));
		answer("secret");
		assertTrue(texts(activity).contains("Colosseum"));
	}

	static void answer(String password) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(android.R.id.custom).findFocus()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
	}

	@Test
	public void theTripPushOpensTheReaderWithTheTripsExtras() {
		// A trip push lands on the main screen, which must pass these extras on to the reader.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("sub_page_type", "Trip")
				.putExtra("trip_id", 5L).putExtra("from_server", true).putExtra("trip_name", "Rome in spring");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, push).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5L, started.getLongExtra("trip_id", 0));
		assertTrue(started.getBooleanExtra("from_server", false));
		assertEquals("Rome in spring", started.getStringExtra("trip_name"));
	}
}
