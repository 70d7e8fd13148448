package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.Node;
import com.bradalor.android.trip.TripMapActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@BeforeClass
	public static void serve() {
		TestServer.start();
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
}
