/*
 * Shows a multi-day trip plan on a map. The locations and day count arrive as intent extras. The
 * map gets numbered or type-icon markers joined by a polyline, and a horizontal node list sits
 * under a strip of distances between neighbouring nodes. The overview of all days is drawn once:
 * from onResume for a native map, or from the map-loaded callback otherwise. The previous/next
 * buttons then clear the map and redraw only one day's nodes. nodeToMarkers links list items to
 * their markers, so tapping a node centres the camera on its marker and opens its info window.
 */
package com.bradalor.android.destination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.bradalor.android.utils.LatLngUtils;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DestinationPlanMapActivity extends BaseBackActivity implements View.OnClickListener {
	
	MapFragment mapFragment;
	/**
	 * -1 means the all-days overview is shown. Day views use 0 to daysCount-1.
	 */
	int dayIndex = -1;
	/**
	 * Pixel height of the theme's action bar. The web map path subtracts it twice from the screen
	 * height when it fits the zoom to the bounds.
	 */
	int actionBarHeight = 0;
	int daysCount;
	TextView prevDayBtn;
	TextView nextDayBtn;
	HListView mListView;
	LinearLayout mDistanceContainer;
	HorizontalScrollView mScrollView;
	PlanNodeAdapter mAdapter;
	
	/**
	 * Filled by addMarkers only for locations with coordinates, so a list item with no entry here
	 * has no marker.
	 */
	HashMap<DestinationPlanNoteLocation, MarkerWrap> nodeToMarkers = new HashMap<DestinationPlanNoteLocation, MarkerWrap>();
	
	// 存储所有markers的列表
	ArrayList<MarkerWrap> markers;
	
	// 线路
	PolylineWrap polyLineWrap;
	
	ArrayList<DestinationPlanNoteLocation> locations;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_day_btn:
			showPrevPlan();
			break;
		case R.id.next_day_btn:
			showNextDayPlan();
			break;
		}
	}

	/**
	 * The map listeners and the list adapter are set up here, before any marker is added. When the
	 * map is not native, drawing waits for the map-loaded callback.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TypedValue tv = new TypedValue();
		if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		
		
		setContentView(R.layout.act_destination_plan_map_layout);
		
		prevDayBtn = (TextView) findViewById(R.id.prev_day_btn);
		// Hidden at start, because both the overview and day 0 have no earlier page.
		prevDayBtn.setVisibility(View.GONE);
		prevDayBtn.setOnClickListener(this);
		nextDayBtn = (TextView) findViewById(R.id.next_day_btn);
		nextDayBtn.setOnClickListener(this);
		mListView = (HListView) findViewById(R.id.plan_map_node_list);

		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mDistanceContainer = (LinearLayout) findViewById(R.id.plan_map_distance_list_container);
		mScrollView = (HorizontalScrollView) findViewById(R.id.plan_map_distance_scroller);
		// Consumes every touch, so the distance strip cannot be scrolled by hand. It only follows
		// the node list through the list's scroll listener.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mapFragment.getMap().setZoomControlsEnabled(false);
		mapFragment.getMap().setUseDefaultLocationFirst(false);
		// Returning false from the raw Marker callback leaves the event to the wrapper. A wrapped
		// marker click opens that marker's info window.
		mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				
				return false;
			}

			@Override
			public void onMarkerWrapClick(MarkerWrap mw) {
				mapFragment.getMap().showInfoWindow(mw);
			}
			
		});
		mapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				onWebInfoWindowClicked(mapFragment.getMap().getMarkerWrap(marker));
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				// Only markers tagged with a plan location and marked clickable open the POI
				// detail screen. addMarkers marks hotel markers not clickable.
				if(mw != null && mw.isInfoWindowClickable() && mw.getTag() instanceof DestinationPlanNoteLocation){
					DestinationPlanNoteLocation location = (DestinationPlanNoteLocation) mw.getTag();
					toPOIDetail(location.id , location.name , location.type , location.attractionType);
				}
			}
			
		});
		
		locations = getIntent().getParcelableArrayListExtra("data");
		daysCount = getIntent().getIntExtra("daysCount" , 0);
		
		// With a single day there is no overview step: dayIndex is set straight to 0 and the title
		// names that day. With more days the first tap on next moves from -1 to day 0.
		if (daysCount == 1) {
			nextDayBtn.setVisibility(View.GONE);
			dayIndex = 0;
			setTitle();
		} else {
			nextDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setText(R.string.destination_plan_first_day);
			getActionBar().setTitle(R.string.plan_map_overview);
		}
		
		// The adapter starts with every location. addCurrentDayPlan later swaps in one day's
		// subset.
		mAdapter = new PlanNodeAdapter(this, locations);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListView.getAdapter() != null) {
					if (position < 0 || position >= mListView.getAdapter().getCount()) return;
					DestinationPlanNoteLocation node = (DestinationPlanNoteLocation) mListView.getAdapter().getItem(position);
					if (nodeToMarkers.get(node) != null) {
						MarkerWrap mw = nodeToMarkers.get(node);
						mapFragment.getMap().moveCameraPosition(mw.getPosition());
						mapFragment.getMap().showInfoWindow(mw);
					} else {
					    Toast.makeText(DestinationPlanMapActivity.this, R.string.plan_map_node_no_latlng, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		if (!mapFragment.getMap().isMapNative()) {
			mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				
				@Override
				public void onMapLoaded() {
					showAllDaysData();
				}
			});
		}
		
		mListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the distance strip level with the node list by copying the list's computed
				// horizontal offset.
				int x = getScrollX();
				mScrollView.setScrollX(x);
			}
		});
		
		applyDistance();
	}
	
	/**
	 * Builds one distance cell per gap between neighbouring adapter items, so n nodes give n-1
	 * cells, and zero or one node gives none. A cell is labelled only when all four coordinates
	 * are non-zero and the gps2m result divided by 1000 is at least 0.1. For example, 2500 becomes
	 * 2.5, while 80 becomes 0.08 and the cell stays as inflated.
	 */
	private void applyDistance() {
		mDistanceContainer.removeAllViews();
		List<DestinationPlanNoteLocation> distances = mAdapter.getContents();

		for (int i = 0; i < distances.size()-1; i++) {
			DestinationPlanNoteLocation current = distances.get(i);
			DestinationPlanNoteLocation next = distances.get(i + 1);
			
			View v = getLayoutInflater().inflate(R.layout.plan_map_distance_item, null);
			// A fixed width from a dimension resource gives every cell the same width, so the
			// strip's offset can be set from the list's offset.
			v.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.plan_map_distance_item_size), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (current.lat != 0 && current.lng != 0 && next.lat != 0 && next.lng != 0) {
				double distance = (double) LatLngUtils.gps2m(current.lat, current.lng, next.lat, next.lng) / 1000;
				if(distance >= 0.1){
					((TextView) v.findViewById(R.id.plan_map_distance_item_text)).setText(getString(R.string.around_poi_distance, distance));
				}
			}
			
			mDistanceContainer.addView(v);
		}
	}
	
	/**
	 * Gives the list's horizontal offset in pixels, assuming every child has the width of the
	 * first visible one. For example, first visible position 3, child width 100, divider 10 and
	 * left edge -40 give 40 + 300 + 30 = 370. The result is 0 when no child is laid out.
	 */
	public int getScrollX(){
        int scrolledX = 0;
        View c = mListView.getChildAt(0);
        if (c != null){
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            scrolledX = -c.getLeft() + firstVisiblePosition * c.getWidth() + mListView.getDividerWidth() * firstVisiblePosition;
        }
        return scrolledX;
    }
	
	protected void onResume() {
		super.onResume();
		// A native map is ready here, so the overview is drawn on the first resume only. After
		// that markers is non-null and later resumes leave the map alone.
		if (mapFragment.getMap().isMapNative() && markers == null) showAllDaysData();
	};
	
	private void toPOIDetail(long id , String name , DestinationPOIFooterItem.DestinationPOIType type , String attractionType){
		Intent intent = new Intent(this , POIDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", type.toString());
		intent.putExtra("attraction_type", attractionType);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) onBackPressed();
		return super.onOptionsItemSelected(item);
	};
	
	/**
	 * Draws every location, across all days, as the overview.
	 */
	private void showAllDaysData() {
		addMarkers(locations);
	}

	/**
	 * Adds a marker for each location where lat or lng is non-zero. Only non-candidate locations
	 * get a running number and a polyline point. For example, [A, B candidate, C] labels A "1" and
	 * C "2", draws the line A to C, and gives B an icon for its type. Each marker is also stored
	 * in markers and nodeToMarkers, tagged with its location.
	 */
	private void addMarkers(ArrayList<DestinationPlanNoteLocation> list) {
		if(markers == null) markers = new ArrayList<MarkerWrap>();
		
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(0xFFF1685E);
		// The line is 2 dp wide on the native map and 2 raw pixels on the web map.
		polylineOptions.width(TypedValue.applyDimension(mapFragment.getMap().isMapNative() ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
		// 坐标列表
		LatLngBounds.Builder builder = LatLngBounds.builder();
		
		int mNumber = 0;
		for (int i = 0; i < list.size(); i++) {
			DestinationPlanNoteLocation item = list.get(i);
			if(item.lat != 0 || item.lng != 0){
			    LatLng point = new LatLng(item.lat, item.lng);
    			builder.include(point);
    			
    			if (!item.candidate) polylineOptions.add(point);
    			
    			MarkerOptionsWrap mow = new MarkerOptionsWrap();
    			MarkerOptions options = new MarkerOptions();
    			// A native map takes bitmap icons. The other map takes icon paths set on the
    			// options wrapper.
    			if(mapFragment.getMap().isMapNative()){
    			    if(item.candidate){
    			        options.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(item.type.toString(), item.attractionType, false)));
    			    }else{
    			        mNumber++;
    			        Bitmap bitmap = MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_red_digit, Integer.toString(mNumber));
    					options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    			    }
    			}else{
    			    if(item.candidate){
    			        mow.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(item.type.toString(), item.attractionType, false));
    			    }else{
    			        mNumber++;
    			        mow.setWebIconPath(MapUtils.getWebMarker(String.valueOf(mNumber)));
    			    }
    			}
    			options.position(point).title(item.name);
    			mow.setOptions(options);
    			MarkerWrap mw = mapFragment.getMap().addMarker(mow);
    			mw.setInfoWindowClickable(item.type != DestinationPOIFooterItem.DestinationPOIType.Hotel);
    			mw.setTag(item);
    			nodeToMarkers.put(item, mw);
    			markers.add(mw);
			}
		}
		
		try {
			// LatLngBounds.Builder.build() throws when no point was included. The catch below
			// swallows that, so the camera stays put while the polyline is still added.
			LatLngBounds bound = builder.build();
			if (bound != null) {
				if (mapFragment.getMap().isMapNative()) {
					final View mapView = mapFragment.getView();
					// A zero width means the map view is not laid out yet, and fitting bounds with
					// padding would fail. The move then waits for the first global layout, and the
					// listener removes itself so it runs only once.
					if (mapView.getWidth() > 0) {
						mapFragment.getMap().moveCameraPosition(bound, 100);
					} else if (mapView.getViewTreeObserver().isAlive()) {
						final LatLngBounds bound1 = bound;
						mapView.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
		
									@SuppressLint("NewApi")
									@SuppressWarnings("deprecation")
									@Override
									public void onGlobalLayout() {
										// Before Jelly Bean only the older removal method exists.
										// Later versions use the renamed one.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
											mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										} else {
											mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										}
										mapFragment.getMap().moveCameraPosition(bound1, 100);
									}
								});
					}
				} else {
					// The web map cannot fit bounds directly, so a zoom level is worked out from
					// the screen size minus two action-bar heights, and the camera is centred on
					// the bounds.
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels - actionBarHeight*2;
					float level = MapUtils.getZoomLevelInSizeFromLatLngBunds(width, height, bound);
					mapFragment.getMap().moveCameraPosition(bound.getCenter());
					mapFragment.getMap().setCameraZoomLevel(level);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		// Added after the markers, so the line holds only the non-candidate points collected in
		// the loop.
		polyLineWrap = mapFragment.getMap().addPolyline(polylineOptions);
	
	}

	/**
	 * Going below day 0 snaps back to 0 and redraws nothing. The same holds at the top for
	 * showNextDayPlan. Otherwise the buttons and title are updated, the map is cleared, and the
	 * new day is drawn.
	 */
	private void showPrevPlan() {
		dayIndex--;
		if (dayIndex < 0) {
			dayIndex = 0;
		} else {
			dayChanged(dayIndex);
			clearMap();
			addCurrentDayPlan(dayIndex);
		}
	}

	

	private void showNextDayPlan() {
		dayIndex++;
		if (dayIndex >= daysCount) {
			dayIndex = daysCount - 1;
		} else {
			dayChanged(dayIndex);
			clearMap();
			addCurrentDayPlan(dayIndex);
		}
		
	}
	
	/**
	 * Shows only the buttons that lead to an existing day. Day 0 hides previous, and the last day
	 * hides next.
	 */
	private void dayChanged(int deyIndex) {
		setTitle();
		
		if (deyIndex == 0) {
			prevDayBtn.setVisibility(View.GONE);
			nextDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setText(R.string.next_day);
		} else if (dayIndex == daysCount - 1) {
			prevDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setVisibility(View.GONE);
		} else {
			prevDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void clearMap() {
		mapFragment.getMap().clear();
	}
	
	/**
	 * Keeps the locations whose own dayIndex matches, in their original order. The list's
	 * selection and the distance strip are reset to the start so the two stay level.
	 */
	private void addCurrentDayPlan(int dayIndex){
		ArrayList<DestinationPlanNoteLocation> list = new ArrayList<DestinationPlanNoteLocation>();
		for (DestinationPlanNoteLocation location : locations) {
			if (dayIndex == location.dayIndex) {
				list.add(location);
			}
		}
		addMarkers(list);
		mAdapter.setContents(list);
		mAdapter.notifyDataSetChanged();
		applyDistance();
		mListView.setSelection(0);
		mScrollView.setScrollX(0);
	}

	/**
	 * Fills the title's format argument with the dayIndex-th entry of number_array, so dayIndex
	 * must be at least 0 and within that array.
	 */
	private void setTitle() {
		String title = getResources().getString(R.string.plan_map_title);
		String[] array = getResources().getStringArray(R.array.number_array);
		getActionBar().setTitle(String.format(title, array[dayIndex]));
	}
	
	/**
	 * Renders each plan node as a square cell numbered from 1 by list position, reusing inflated
	 * views through a Holder kept in the view tag.
	 */
	public static class PlanNodeAdapter extends AbstractListAdapter<DestinationPlanNoteLocation> {

		/**
		 * The size of each square list cell, used for both width and height.
		 */
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.plan_map_item_size);
		DecimalFormat format = new DecimalFormat("00");
		
		static class Holder {
			TextView position;
			TextView name;
		}

		public PlanNodeAdapter(Context c, List<DestinationPlanNoteLocation> content) {
			super(c, content);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new view is inflated and sized only when none can be recycled. A recycled view
			// already carries its Holder and layout params.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_map_node_item, null);
				holder = new Holder();
				holder.position = (TextView) convertView.findViewById(R.id.pan_map_item_position);
				holder.name = (TextView) convertView.findViewById(R.id.pan_map_item_name);
				AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(size, size);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			DestinationPlanNoteLocation item = getItem(position);
			holder.position.setText(String.valueOf(position + 1));
			holder.name.setText(item.name);
			
			return convertView;
		}

	}
	
}
