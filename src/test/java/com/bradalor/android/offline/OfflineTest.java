package com.bradalor.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bradalor.android.NewMainActivity;
import com.bradalor.android.R;
import com.bradalor.android.TestServer;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.frag.MyOfflineTripsFragment;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads as the download buttons start them: the agent's queue runs the task through
 * DownloadPart and ApiDownloadClient against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	private static final String PNG = "base64:iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void bindDownloadService() {
		// nobody signed in: an earlier test's token would be refused by this data
		BradaLorApplication.setCurrentUser(null);
		BradaLorApplication.getInstance().clearToken();
		// Order matters: the services are bound before the agent is set up, as the storage note in
		// the first test requires.
		TestServer.bindServices();
		CYJDownloadAgent.getInstance().initDownload(RuntimeEnvironment.getApplication());
		CYJDownloadAgent.getInstance().checkServiceConnectedState();
		TestServer.settle();
	}

	/**
	 * Lets JSON be written with single quotes: every ' becomes ", so no text here may hold an
	 * apostrophe. For example, "{'id': 3}" gives {"id": 3}.
	 */
	private static String json(String text) {
		return text.replace('\'', '"');
	}

	/** The trip as a trip list holds it. */
	private static Trip listed(long id) {
		// Cover and user image URLs are absolute and point at the running test server, as a list
		// row gets them.
		String server = TestServer.start().url();
		return GsonHelper.jsonToType(json("{'id': " + id + ", 'name': 'Lakes', 'front_cover_photo_url': '" + server + "photos/c.jpg',"
				+ " 'user': {'id': 1, 'name': 'Ann', 'image': '" + server + "photos/ann.jpg'}}"), Trip.class);
	}

	/** Lets the download run until it is done or failed (states 4 and 3), ten seconds at most. */
	private static int finish(long id) {
		long end = System.currentTimeMillis() + 10000;
		// States below 3 mean the task is still running. On timeout the last state is returned, so
		// the caller's assertEquals shows where it stuck.
		while (CYJDownloadAgent.getInstance().getTaskState(id) < 3 && System.currentTimeMillis() < end) {
			TestServer.settle();
		}
		return CYJDownloadAgent.getInstance().getTaskState(id);
	}

	private static File picture(String url) {
		// This is where the agent keeps an image URL's file: its picture root plus the cache's
		// default name for that URL.
		return new File(CYJDownloadAgent.getInstance().getPictureRootPath(), CacheManager.getDefaultFileNameGenerator().generate(url));
	}

	@Test
	public void tripDownloadsWithItsImagesReadsWithoutTheServerAndDeletes() throws Exception {
		// {{server}} stands for the server's address. The note photo is served only under its
		// '-display' name.
		TestServer.serve(json("{'api': {'trips/71.json': {'id': 71, 'name': 'Lakes', 'front_cover_photo_url': '{{server}}photos/c.jpg',"
				+ " 'user': {'id': 1, 'name': 'Ann'}, 'trip_days': [{'id': 1, 'nodes': [{'id': 2, 'notes': [{'id': 3, 'photo': {'id': 4, 'url': '{{server}}photos/4.jpg'}}]}]}]}},"
				+ " 'files': {'photos/c.jpg': '" + PNG + "', 'photos/4.jpg-display': '" + PNG + "'}}"));
		String server = TestServer.start().url();
		// the agent reads the storage state once, when it is made: images go to the picture cache
		// only if that was after TestServer.bindServices()
		assertTrue(CYJDownloadAgent.getInstance().isSDCardAvailable());
		// the download button of a trip list row
		TripListAdapter list = new TripListAdapter(RuntimeEnvironment.getApplication(), true);
		list.addItem(listed(71));
		list.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.download).performClick();

		assertEquals(4, finish(71));
		// The cover is cached under its '-600x400' URL name, not the plain URL the trip holds.
		assertTrue(picture(server + "photos/c.jpg-600x400").isFile());
		assertTrue(picture(server + "photos/4.jpg-display").isFile());
		assertEquals(71L, (long) CYJDownloadAgent.getInstance().getFileDownloadManager().geTripDownloadList().get(0).getRemoteId());

		// From here the server knows nothing, so the trip below can only come from the device.
		TestServer.serve("");
		final List<Trip> read = new ArrayList<Trip>();
		BradaLorClient.getTrip("71", new ResponseCallback<Trip>() {
			@Override
			public void onSuccess(JSONObject json, Trip response) {
				read.add(response);
			}
		});
		// Waits up to ten seconds for the callback. If none came, read.get(0) fails with an index
		// error.
		for (long end = System.currentTimeMillis() + 10000; read.isEmpty() && System.currentTimeMillis() < end;) {
			TestServer.settle();
		}
		// The stored note keeps the photo's plain server URL, without the '-display' suffix.
		assertEquals(server + "photos/4.jpg", read.get(0).getCurrentTripDayList().get(0).getCurrentNodeList().get(0)
				.getCurrentNoteList().get(0).getCurrentPhoto().getUrl());

		CYJDownloadAgent.getInstance().deleteDownloadTask(71);
		// The files may be removed on another thread, so this polls up to 50 × 20 ms, one second,
		// before the checks.
		for (int i = 0; i < 50 && picture(server + "photos/4.jpg-display").exists(); i++) {
			Thread.sleep(20);
		}
		// -1 is the state of a task the agent no longer knows.
		assertEquals(-1, CYJDownloadAgent.getInstance().getTaskState(71));
		assertFalse(picture(server + "photos/4.jpg-display").exists());
		assertFalse(picture(server + "photos/c.jpg-600x400").exists());
	}

	@Test
	public void destinationDownloadsItsWikiArticlesPlansAndPois() {
		// The plan and attraction lists name ids 32 and 33, whose own files are served too. The
		// check below proves the attraction's file was fetched.
		ApiServer server = TestServer.serve(json("{'api': {'wiki/destinations/3.json': [],"
				+ " 'articles.json': [{'id': 31, 'destination_id': 3}], 'destinations/plans/3.json': [{'id': 32}], 'plans/32.json': {'id': 32},"
				+ " 'destinations/attractions/3.json': [{'id': 33}], 'attractions/33.json': {'id': 33}}}"));
		Destination destination = GsonHelper.jsonToType(json("{'id': 3, 'name_zh_cn': 'Oslo', 'articles_count': 1, 'plans_count': 1, 'poi_count': 1}"), Destination.class);
		CYJDownloadAgent.getInstance().operateDownloadTask(destination, -1);

		assertEquals(4, finish(3));
		assertTrue(server.requests().toString().contains("GET /api/attractions/33.json"));
		assertEquals("Oslo", CYJDownloadAgent.getInstance().getFileDownloadManager().getDestinationDownloadList().get(0).getNameZhCn());
	}

	@Test
	public void failedDownloadIsMarkedFailed() {
		// Nothing is served, so the trip's fetch fails and the task ends in state 3.
		TestServer.serve("");
		CYJDownloadAgent.getInstance().operateDownloadTask(listed(72), -1);
		assertEquals(3, finish(72));
	}

	/** A trip downloaded from a trip list; the server then knows nothing. */
	private static void downloaded(long id) {
		TestServer.serve(json("{'api': {'trips/" + id + ".json': {'id': " + id + ", 'name': 'Lakes', 'user': {'id': 1, 'name': 'Ann'},"
				+ " 'trip_days': [{'id': 1, 'day': 1, 'nodes': [{'id': 2, 'entry_name': 'Bled', 'notes': [{'id': 3, 'description': 'Rowing to the island'}]}]}]}},"
				+ " 'files': {'photos/c.jpg-600x400': '" + PNG + "', 'photos/ann.jpg': '" + PNG + "'}}"));
		// State 4 is asserted before the server is emptied, so the download itself never meets the
		// empty server.
		CYJDownloadAgent.getInstance().operateDownloadTask(listed(id), -1);
		assertEquals(4, finish(id));
		TestServer.serve("");
	}

	/** The main screen's tab of this title, selected as a tap on it does. */
	private static Fragment tab(NewMainActivity main, int title) {
		ActionBar bar = main.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (main.getString(title).equals(bar.getTabAt(i).getText())) {
				bar.getTabAt(i).select();
				TestServer.settle();
				// This is the tag FragmentPagerAdapter gives the page at position i. The page
				// exists only once the selection has settled; no matching title gives null.
				return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			}
		}
		return null;
	}

	private static void confirm() {
		// Settles before so the dialog is shown, and after so the confirmed delete has run.
		TestServer.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
	}

	@Test
	public void offlineTripsTabListsADownloadedTripThatOpensWithoutTheServer() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		downloaded(81);
		ListView list = ((MyOfflineTripsFragment) tab(main, R.string.main_tab_offline_trips)).getListView();
		// Rows start after the header views.
		assertEquals(81L, (long) ((Trip) list.getItemAtPosition(list.getHeaderViewsCount())).getRemoteId());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);

		Intent read = shadowOf(main).getNextStartedActivity();
		TripVerticalTrainFlowActivity reader = Robolectric.buildActivity(TripVerticalTrainFlowActivity.class, read).setup().get();
		TestServer.settle();
		String texts = TestServer.texts(reader.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Rowing to the island"));
		// Removed so later tests do not find this trip in their lists.
		CYJDownloadAgent.getInstance().deleteDownloadTask(81);
	}

	@Test
	public void deletingFromTheOfflineTripsTabRemovesTheTrip() {
		downloaded(82);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = ((MyOfflineTripsFragment) tab(main, R.string.main_tab_offline_trips)).getListView();
		// Rows are counted first, so trips left by other tests do not matter.
		int rows = list.getCount();
		// The listener is called directly with no row view; only the position is given.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		confirm();
		assertEquals(-1, CYJDownloadAgent.getInstance().getTaskState(82));
		assertEquals(rows - 1, list.getCount());
	}

	@Test
	public void offlineDestinationsTabListsADownloadedDestinationAndDeletesIt() {
		TestServer.serve(json("{'api': {'wiki/destinations/34.json': [], 'articles.json': [], 'destinations/plans/34.json': [], 'destinations/attractions/34.json': []}}"));
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		CYJDownloadAgent.getInstance().operateDownloadTask(GsonHelper.jsonToType(json("{'id': 34, 'name_zh_cn': 'Bergen', 'name_en': 'bergen'}"), Destination.class), -1);
		assertEquals(4, finish(34));

		ListView list = ((ListFragment) tab(main, R.string.main_tab_offline_destinations)).getListView();
		assertTrue(TestServer.texts(list).contains("Bergen"));
		// The long press goes to the row's center_layout, not to the row.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.center_layout).performLongClick();
		confirm();
		assertEquals(-1, CYJDownloadAgent.getInstance().getTaskState(34));
		assertFalse(TestServer.texts(list).contains("Bergen"));
	}
}
