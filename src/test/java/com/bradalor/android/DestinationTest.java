package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.DestinationAlbumsActivity;
import com.bradalor.android.destination.DestinationAllPOIActivity;
import com.bradalor.android.destination.DestinationAttractionTripActivity;
import com.bradalor.android.destination.DestinationCountryActivity;
import com.bradalor.android.destination.DestinationDetailTripActivity;
import com.bradalor.android.destination.DestinationMapActivity;
import com.bradalor.android.destination.DestinationPOIActivity;
import com.bradalor.android.destination.DestinationWaterFallActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.MultiColumnListView;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void phone() {
		TestServer.bindServices();
	}

	private static final String JAPAN = "{\"id\":3,\"name_zh_cn\":\"Japan\",\"name_en\":\"japan\",\"poi_count\":2}";

	/** The destinations tab lists the server's categories, and a country opens its destinations. */
	@Test
	public void categoriesOpenACountrysDestinations() {
		TestServer.serve("{\"api\":{\"destinations.json\":[{\"category\":\"1\",\"destinations\":[" + JAPAN + "]}],"
				+ "\"destinations/3.json\":[{\"id\":31,\"name_zh_cn\":\"Tokyo\",\"name_en\":\"tokyo\"}]}}");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.mViewPager.setCurrentItem(main.mTitles.indexOf(main.getString(R.string.main_tab_destinations)));
		TestServer.settle();
		String texts = TestServer.texts(main.mViewPager);
		assertTrue(texts, texts.contains("Asia") && texts.contains("Japan") && texts.contains("JAPAN"));

		clickOn(main.mViewPager, "Japan");
		Intent country = next(main, DestinationCountryActivity.class);
		assertEquals(3, country.getLongExtra("destination_id", 0));
		Activity countryScreen = Robolectric.buildActivity(DestinationCountryActivity.class, country).setup().get();
		TestServer.settle();
		assertTrue(TestServer.texts(countryScreen.findViewById(R.id.content)).contains("Tokyo"));
	}

	/** A category cache that doesn't parse, as an interrupted write leaves it, is loaded again from the server. */
	@Test
	public void aBrokenCategoryCacheIsLoadedAgain() throws Exception {
		TestServer.serve("{\"api\":{\"destinations.json\":[{\"category\":\"1\",\"destinations\":[" + JAPAN + "]}]}}");
		CacheManager.getInstance(RuntimeEnvironment.getApplication()).saveTextualCache(
				RuntimeEnvironment.getApplication().getString(R.string.cache_destination_categoty_filename), "[{\"category\":");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.mViewPager.setCurrentItem(main.mTitles.indexOf(main.getString(R.string.main_tab_destinations)));
		TestServer.settle();
		assertTrue(TestServer.texts(main.mViewPager).contains("Japan"));
	}

	/** A refresh that brings a destination the last load lacked marks it new, and the tab says so. */
	@Test
	public void aRefreshMarksNewDestinations() {
		TestServer.serve("{\"api\":{\"destinations.json\":[{\"category\":\"1\",\"destinations\":[" + JAPAN + "]}]}}");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		int tab = main.mTitles.indexOf(main.getString(R.string.main_tab_destinations));
		main.mViewPager.setCurrentItem(tab);
		TestServer.settle();
		TestServer.serve("{\"api\":{\"destinations.json\":[{\"category\":\"1\",\"destinations\":[" + JAPAN
				+ ",{\"id\":4,\"name_zh_cn\":\"Korea\",\"name_en\":\"korea\"}]}]}}");
		((PullToRefreshListView) main.mViewPager.findViewById(R.id.pull_refresh_list)).setRefreshing();
		TestServer.settle();
		assertEquals(main.getString(R.string.main_tab_destinations_new), main.getActionBar().getTabAt(tab).getText());
		assertTrue(cell(main.mViewPager, "Korea").findViewById(R.id.new_icon).isShown());
		assertFalse(cell(main.mViewPager, "Japan").findViewById(R.id.new_icon).isShown());
	}

	/** A destination's trips row opens its trips with the destination. */
	@Test
	public void aDestinationRowOpensItsTrips() {
		TestServer.serve("{\"api\":{\"destinations/3.json\":[{\"id\":31,\"name_zh_cn\":\"Tokyo\",\"name_en\":\"tokyo\"}]}}");
		Activity country = Robolectric.buildActivity(DestinationCountryActivity.class,
				new Intent().putExtra("destination_id", 3L).putExtra("destination_name", "Japan")).setup().get();
		TestServer.settle();
		country.findViewById(R.id.travel_trips).performClick();
		Intent trips = next(country, DestinationTripsActivity.class);
		assertEquals(31, ((Destination) trips.getParcelableExtra("destination")).getId());
	}

	/** Yes to a destination's download prompt queues its download. */
	@Test
	public void aDestinationsDownloadIsQueuedOnYes() {
		TestServer.serve("{\"api\":{\"destinations/3.json\":[{\"id\":31,\"name_zh_cn\":\"Tokyo\",\"name_en\":\"tokyo\"}]}}");
		Robolectric.buildActivity(NewMainActivity.class).setup();
		Activity country = Robolectric.buildActivity(DestinationCountryActivity.class,
				new Intent().putExtra("destination_id", 3L).putExtra("destination_name", "Japan")).setup().get();
		TestServer.settle();
		country.findViewById(R.id.download).performClick();
		TestServer.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		assertTrue(CYJDownloadAgent.getInstance().getTaskState(31) != -1);
	}

	/** The Destination and Attraction pushes open the country's destinations and the place's page. */
	@Test
	public void pushesOpenTheDestinationAndThePlace() {
		TestServer.serve("{}");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("sub_page_type", "Destination")
				.putExtra("destination_id", 3L).putExtra("destination_name", "Japan")).setup().get();
		Intent country = next(main, DestinationCountryActivity.class);
		assertEquals("Japan", country.getStringExtra("destination_name"));
		main.onNewIntent(new Intent().putExtra("sub_page_type", "Attraction").putExtra("id", 7L).putExtra("type", "attractions"));
		Intent place = next(main, POIDetailActivity.class);
		assertEquals(7, place.getLongExtra("id", 0));
	}

	/** All places lists each kind from its path; a place opens its page and the map its marker. */
	@Test
	public void placesOpenTheirPageAndTheMap() {
		TestServer.serve("{\"api\":{\"destinations/attractions/3.json\":[{\"id\":7,\"name_zh_cn\":\"Temple\"}],"
				+ "\"destinations/restaurants/3.json\":[{\"id\":8,\"name_zh_cn\":\"Noodles\"}],"
				+ "\"attractions/7.json\":{\"id\":7,\"name_zh_cn\":\"Temple\",\"description\":\"Old and quiet\",\"photos_count\":12},"
				+ "\"destinations/locations/3.json\":[{\"id\":7,\"name_zh_cn\":\"Temple\",\"lat\":\"35.0\",\"lng\":\"135.7\"}]}}");
		Intent intent = new Intent().putExtra("id", 3L).putExtra("name", "Kyoto");
		DestinationAllPOIActivity all = Robolectric.buildActivity(DestinationAllPOIActivity.class, intent).setup().get();
		TestServer.settle();
		all.getActionBar().setSelectedNavigationItem(1);
		TestServer.settle();
		assertTrue(TestServer.texts(all.findViewById(R.id.content)).contains("Noodles"));
		all.getActionBar().setSelectedNavigationItem(0);
		TestServer.settle();
		ListView list = (ListView) all.findViewById(android.R.id.list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent page = next(all, POIDetailActivity.class);
		assertEquals("Attraction", page.getStringExtra("type"));
		Activity poi = Robolectric.buildActivity(POIDetailActivity.class, page).setup().get();
		TestServer.settle();
		String texts = TestServer.texts(poi.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Old and quiet") && texts.contains("12 photos"));

		shadowOf(all).clickMenuItem(R.id.map_menu_item);
		DestinationMapActivity map = Robolectric.buildActivity(DestinationMapActivity.class, next(all, DestinationMapActivity.class)).setup().get();
		TestServer.settle();
		MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		Map<?, MarkerWrap> markers = ReflectionHelpers.getField(fragment.getMap(), "mMarkerWraps");
		MarkerWrap marker = markers.values().iterator().next();
		assertEquals(new LatLng(35.0, 135.7), marker.getPosition());
		fragment.getMap().showInfoWindow(marker);
		View view = fragment.getView();
		ViewGroup mapView = (ViewGroup) (view instanceof MapView ? view : ((ViewGroup) view).getChildAt(0));
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		assertEquals(7, next(map, POIDetailActivity.class).getLongExtra("id", 0));
	}

	/** A place's trip opens in a dialog that stays when the screen is recreated. */
	@Test
	public void aPlacesTripDialogStaysWhenTheScreenIsRecreated() {
		TestServer.serve("{\"api\":{\"attractions/7.json\":{\"id\":7,\"name_zh_cn\":\"Temple\",\"attraction_trip_tags\":[{\"name\":\"Calm\",\"contents\":["
				+ "{\"node_id\":5,\"trip\":{\"id\":8,\"name\":\"Kyoto walk\",\"start_date\":\"2014-03-01\",\"days\":2,\"photos_count\":4,\"user\":{\"id\":1}}}]}]}}}");
		ActivityController<POIDetailActivity> controller = Robolectric.buildActivity(POIDetailActivity.class,
				new Intent().putExtra("id", 7L).putExtra("type", "Attraction")).setup();
		TestServer.settle();
		clickOn(controller.get().findViewById(R.id.trip_tags), "Kyoto walk");
		TestServer.settle();
		controller.recreate();
		TestServer.settle();
		Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("trip");
		assertTrue(TestServer.texts(dialog.getView()).contains("From 2014-03-01, 2 days, 4 photos"));
	}

	/** An album lists its places. */
	@Test
	public void anAlbumListsItsPlaces() {
		TestServer.serve("{\"api\":{\"destinations/guides/3.json\":[{\"id\":40,\"name\":\"Temples\",\"guide_type\":\"attractions\",\"attractions_count\":2}],"
				+ "\"guides/40.json\":{\"guide_type\":\"attractions\",\"attractions\":[{\"id\":7,\"name_zh_cn\":\"Temple\"},{\"id\":9,\"name_zh_cn\":\"Shrine\"}]}}}");
		Activity albums = Robolectric.buildActivity(DestinationAlbumsActivity.class,
				new Intent().putExtra("id", 3L).putExtra("name", "Kyoto")).setup().get();
		TestServer.settle();
		clickOn(albums.findViewById(R.id.content), "Temples");
		Intent album = next(albums, DestinationPOIActivity.class);
		Activity places = Robolectric.buildActivity(DestinationPOIActivity.class, album).setup().get();
		TestServer.settle();
		String texts = TestServer.texts(places.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Temple") && texts.contains("Shrine"));
	}

	/** The waterfall loads the next page at its end and opens the viewer on all photos. */
	@Test
	public void waterfallPagesPhotosIntoTheViewer() {
		StringBuilder photos = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			photos.append(i > 1 ? "," : "").append("{\"image_url\":\"p").append(i).append("\",\"image_width\":600,\"image_height\":400}");
		}
		TestServer.serve("{\"api\":{\"attractions/photos/7.json\":[" + photos + "]}}");
		Activity waterfall = Robolectric.buildActivity(DestinationWaterFallActivity.class,
				new Intent().putExtra("id", 7L).putExtra("type", "Attraction")).setup().get();
		TestServer.settle();
		MultiColumnListView list = (MultiColumnListView) waterfall.findViewById(R.id.list);
		assertEquals(10, list.getCount());
		list.scrollTo(0, 100000);
		TestServer.settle();
		assertEquals(12, list.getCount());
		list.performItemClick(null, 11, 11);
		Intent viewer = next(waterfall, GeneralMediaActivity.class);
		assertEquals(11, viewer.getIntExtra("position", 0));
		assertEquals(12, BradaLorApplication.getInstance().getGeneralMediaContent().size());
	}

	/** An attraction's trips open one trip item, and that its comments. */
	@Test
	public void attractionTripsOpenATripItemAndItsComments() {
		TestServer.serve("{\"api\":{\"attractions/7.json\":{\"trips_count\":1,\"trips\":[{\"trip\":{\"id\":5,\"name\":\"Kyoto days\","
				+ "\"user\":{\"id\":2,\"name\":\"Ann\"},\"days\":3},\"comment\":\"A quiet walk\",\"node_id\":55,"
				+ "\"notes\":[{\"id\":70,\"description\":\"Gate\",\"photo_url\":\"g\",\"width\":600,\"height\":400}]}]},"
				+ "\"trip_comments.json\":[{\"id\":90,\"text\":\"Nice gate\",\"commentable_type\":\"Node\",\"commentable_id\":55,\"user\":{\"id\":3,\"name\":\"Bo\"}}]}}");
		DestinationAttractionTripActivity trips = Robolectric.buildActivity(DestinationAttractionTripActivity.class,
				new Intent().putExtra("id", 7L).putExtra("name", "Temple").putExtra("type", "Attraction")).setup().get();
		TestServer.settle();
		ListView list = (ListView) trips.findViewById(android.R.id.list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		DestinationDetailTripActivity item = Robolectric.buildActivity(DestinationDetailTripActivity.class,
				next(trips, DestinationDetailTripActivity.class)).setup().get();
		TestServer.settle();
		String texts = TestServer.texts(item.findViewById(R.id.content));
		assertTrue(texts, texts.contains("Ann") && texts.contains("A quiet walk") && texts.contains("Gate") && texts.contains("Kyoto days"));

		shadowOf(item).clickMenuItem(R.id.menu_comments);
		TestServer.settle();
		texts = TestServer.texts(item.findViewById(R.id.content));
		assertTrue(texts, texts.contains("Nice gate"));
	}

	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the nearest view that answers clicks, from the text that shows the given words up. */
	private static void clickOn(View root, String text) {
		cell(root, text).performClick();
	}

	private static View cell(View root, String text) {
		View view = TestServer.find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}
}
