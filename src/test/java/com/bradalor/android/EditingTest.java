package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.SearchView;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripCreateNodeActivity;
import com.bradalor.android.trip.TripEditPlaceActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
	/**
	 * Picked from 41.891,12.492, the nearest place is Colosseum, then Pantheon, then Eiffel Tower.
	 * That is the reverse of the id order, so the expected order can only come from sorting by
	 * distance. Hotels are served only to a search.
	 */
	static final String PLACES = "{\"api\": {\"pois/0.json\": {\"version\": 2, \"attractions\": ["
			+ "{\"id\": 13, \"name_zh_cn\": \"Eiffel Tower\", \"lat\": 48.8584, \"lng\": 2.2945, \"attraction_type\": \"sight\"},"
			+ "{\"id\": 12, \"name_zh_cn\": \"Pantheon\", \"lat\": 41.8986, \"lng\": 12.4769, \"attraction_type\": \"sight\"},"
			+ "{\"id\": 11, \"name_zh_cn\": \"Colosseum\", \"lat\": 41.8902, \"lng\": 12.4922, \"attraction_type\": \"sight\"}]},"
			+ "\"search/hotels.json\": [{\"id\": 7, \"name_zh_cn\": \"Hotel Forum\", \"lat\": 41.894, \"lng\": 12.49},"
			+ "{\"id\": 8, \"name_zh_cn\": \"Albergo Pantheon\", \"lat\": 41.899, \"lng\": 12.477}]}}";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void signOut() {
		// The picker works for anybody: no other test's user is signed in here.
		BradaLorApplication.getInstance().clearToken();
		BradaLorApplication.setCurrentUser(null);
	}

	static TripEditPlaceActivity openPicker() {
		// A point next to the Colosseum. pick_date false keeps the picker to places only.
		Intent intent = new Intent().putExtra("lat", 41.891).putExtra("lng", 12.492).putExtra("pick_date", false);
		TripEditPlaceActivity activity = Robolectric.buildActivity(TripEditPlaceActivity.class, intent).setup().get();
		TestServer.settle();
		return activity;
	}

	static ListView page(TripEditPlaceActivity activity, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Page 0
		// lists nearby places and page 1 the search hotels.
		return ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)).getListView();
	}

	static void search(TripEditPlaceActivity activity, String text) {
		((SearchView) activity.getActionBar().getCustomView()).setQuery(text, false);
		TestServer.settle();
	}

	@Test
	public void nearbyAttractionsComeNearestFirstAndAPickedOneIsReturned() {
		TestServer.serve(PLACES);
		TripEditPlaceActivity activity = openPicker();
		ListView list = page(activity, 0);
		// The create row's text is removed so that only the places, nearest first, are compared.
		assertEquals("Colosseum\nPantheon\nEiffel Tower\n", TestServer.texts(list).replace("Create the place \n", ""));

		// Position 1 is Pantheon, since no header comes before the places.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent result = shadowOf(activity).getResultIntent();
		assertTrue(activity.isFinishing());
		assertEquals(12L, result.getLongExtra(TripEditPlaceActivity.RESULT_ID, 0));
		assertEquals("Pantheon", result.getStringExtra(TripEditPlaceActivity.RESULT_NAME));
		assertEquals("Attraction", result.getStringExtra(TripEditPlaceActivity.RESULT_TYPE));
		assertEquals(41.8986, result.getDoubleExtra(TripEditPlaceActivity.RESULT_LAT, 0), 1e-9);
	}

	@Test
	public void theServersHotelsForASearchArePickable() {
		ApiServer server = TestServer.serve(PLACES);
		TripEditPlaceActivity activity = openPicker();
		search(activity, "Forum");
		ApiServer.Request request = server.requests().get(server.requests().size() - 1);
		assertEquals("/api/search/hotels.json", request.path);
		assertEquals("Forum", request.query.get("q"));
		// The latitude is sent exactly as the intent gave it.
		assertEquals("41.891", request.query.get("lat"));

		ListView list = page(activity, 1);
		assertEquals("Hotel Forum\n", TestServer.texts(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(7L, result.getLongExtra(TripEditPlaceActivity.RESULT_ID, 0));
		assertEquals("Hotel", result.getStringExtra(TripEditPlaceActivity.RESULT_TYPE));
	}

	@Test
	public void createOpensThePlaceCreatorAndReturnsItsPlace() {
		TestServer.serve(PLACES);
		TripEditPlaceActivity activity = openPicker();
		search(activity, "Trevi");
		// The create footer opens the creator for a result and fills in the search text.
		page(activity, 0).findViewById(R.id.edit_place_create_node_footer).performClick();
		Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TripCreateNodeActivity.class.getName(), create.getComponent().getClassName());

		TripCreateNodeActivity creator = Robolectric.buildActivity(TripCreateNodeActivity.class, create).setup().get();
		assertEquals("Trevi", creator.mEditText.getText().toString());
		creator.mEditText.setText("Trevi Fountain");
		shadowOf(creator).clickMenuItem(R.id.text_done);
		assertTrue(creator.isFinishing());

		// Hands the creator's result back as if it had returned.
		shadowOf(activity).receiveResult(create, Activity.RESULT_OK, shadowOf(creator).getResultIntent());
		Intent result = shadowOf(activity).getResultIntent();
		// A place the user made has id -1 and is flagged as a user entry.
		assertEquals(-1L, result.getLongExtra(TripEditPlaceActivity.RESULT_ID, 0));
		assertEquals("Trevi Fountain", result.getStringExtra(TripEditPlaceActivity.RESULT_NAME));
		assertTrue(result.getBooleanExtra(TripEditPlaceActivity.RESULT_USER_ENTRY, false));
	}

	@Test
	public void anImageIsCroppedTo180Square() throws Exception {
		File file = File.createTempFile("crop", ".png");
		// A 400x300 source must still come out as a 180x180 square.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("image_uri", file.getPath())).setup().get();
		// The image loads over several rounds. The limit of 50 makes a load that never finishes
		// fail instead of looping forever.
		for (int i = 0; i < 50 && activity.mBitmap == null; i++) {
			TestServer.settle();
		}
		shadowOf(activity).clickMenuItem(R.id.menu_crop_image_done);
		for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
			TestServer.settle();
		}
		Bitmap result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
		assertEquals(180, result.getWidth());
		assertEquals(180, result.getHeight());
	}
}
