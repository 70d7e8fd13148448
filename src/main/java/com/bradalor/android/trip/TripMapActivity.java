/*
 * Shows a trip's named nodes on a map, with a horizontal node list and, under it, a strip of
 * distances between consecutive nodes. onCreate parses the trip from the intent's JSON extra and
 * calls initNodeList, which fills the list and the strip. The map is drawn by updateMap: on a
 * native map it runs on every onResume, and otherwise once the map reports it has loaded.
 * Scrolling the list moves the strip through getScrollX. nodeToMarkers, filled while drawing, lets
 * a list tap centre its marker, and an info-window tap returns that node as the activity result.
 */
package com.bradalor.android.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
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
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.map.Map;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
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
import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TripMapActivity extends BaseBackActivity{
	MapFragment mMapFrag;
	
	HListView mListView;
	HorizontalScrollView mScrollView;
	LinearLayout mDistanceContainer;
	
	Trip mTrip;
	/**
	 * Despite the name, this holds every node with a non-empty entry name, located or not. Index i
	 * here is item i of the list and a marker candidate, and distance view i sits between nodes i
	 * and i+1.
	 */
	List<Node> nodeWithLatlngList=new ArrayList<Node>();
	List<MarkerWrap> markers;
	PolylineWrap polylineWrap;
	/**
	 * Only nodes that received a marker are keys, so a missing entry is how a list tap detects a
	 * node with no position.
	 */
	HashMap<Node, MarkerWrap> nodeToMarkers=new HashMap<Node, MarkerWrap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_map);
		String tripStr=getIntent().getStringExtra("trip");
		try {
			mTrip=GsonHelper.getGsonInstance().fromJson(tripStr, Trip.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing extra or a parse failure leaves mTrip null, so the activity is finished.
		if(mTrip==null){
			finish();
		}
		mMapFrag = (MapFragment) getSupportFragmentManager().findFragmentById(
				R.id.trip_map);
		mListView=(HListView) findViewById(R.id.plan_map_node_list);
		mDistanceContainer=(LinearLayout) findViewById(R.id.plan_map_distance_list_container);
		mScrollView=(HorizontalScrollView) findViewById(R.id.plan_map_distance_scroller);
		// The distance strip only follows the node list; user touches are swallowed.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					it.sephiroth.android.library.widget.AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// Positions outside the adapter's range are ignored, so getItem is never called
				// with an invalid index.
				if(mListView.getAdapter()!=null&&position>=0&&position<mListView.getAdapter().getCount()){
					Node node=(Node) mListView.getAdapter().getItem(position);
					if(nodeToMarkers.get(node)!=null){
						MarkerWrap mw=nodeToMarkers.get(node);
						mMapFrag.getMap().moveCameraPosition(mw.getPosition());
						mMapFrag.getMap().showInfoWindow(mw);
					}else{
						Toast.makeText(TripMapActivity.this, R.string.plan_map_node_no_latlng, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		initNodeList();
		// A non-native map can only take markers after it has loaded, so it draws from the load
		// callback. A native map draws from onResume instead.
		mMapFrag.getMap().setUseDefaultLocationFirst(false);
		if(!mMapFrag.getMap().isMapNative()){
			mMapFrag.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				
				@Override
				public void onMapLoaded() {
					updateMap();
				}
			});
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if(mMapFrag.getMap().isMapNative()){
			updateMap();
		}
	}

	/**
	 * Builds one fixed-width distance view per consecutive pair, so n nodes give n-1 views. The
	 * fixed width keeps each view lined up between two list cells.
	 */
	private void initNodeList(){
		List<Node> nodeList=TripHelper.getNodeList(mTrip);
		for(int i=0;i<nodeList.size();i++){
			Node node=nodeList.get(i);
			if(!TextUtils.isEmpty(node.getEntryName())){
				nodeWithLatlngList.add(node);
			}
		}
		mListView.setAdapter(new PlanNodeAdapter(this, nodeWithLatlngList));
		mDistanceContainer.removeAllViews();
		for(int i=0;i<nodeWithLatlngList.size()-1;i++){
			Node current=nodeWithLatlngList.get(i);
			Node next=nodeWithLatlngList.get(i+1);
			View v=getLayoutInflater().inflate(R.layout.plan_map_distance_item,
					null);
			v.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.plan_map_distance_item_size), LinearLayout.LayoutParams.WRAP_CONTENT));
			// A null or exactly 0.0 latitude or longitude at either end counts as unknown, and the
			// view is left without distance text.
			if(current.getLat()!=null&&current.getLng()!=null
					&&next.getLat()!=null&&next.getLng()!=null
					&&current.getLat()!=0.0&&current.getLng()!=0.0
					&&next.getLat()!=0.0&&next.getLng()!=0.0){
				// gps2m's metres are turned into kilometres. For example, 2350 m gives 2.35 and is
				// shown, while 80 m gives 0.08, which is under 0.1, so the text is left unset.
				double distance=LatLngUtils.gps2m(current.getLat(), current.getLng(), next.getLat(), next.getLng())/1000.0;
				if(distance>=0.1){
					TextView tv=(TextView) v.findViewById(R.id.plan_map_distance_item_text);
					tv.setText(getString(R.string.around_poi_distance, distance));
				}
			}
			mDistanceContainer.addView(v);
		}
		mListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsHListView arg0, int arg1, int arg2, int arg3) {
				// Copies the list's pixel offset onto the strip, which is the only way the strip
				// moves, since its own touches are swallowed.
				int x=getScrollX();
				mScrollView.setScrollX(x);
			}
		});
	}
    /**
     * Estimates the list's horizontal pixel offset, assuming every cell is as wide as the first
     * visible one. For example, first position 3, width 120, divider 4 and left -30 give 30 + 360
     * + 12 = 402. It returns 0 when no child is laid out.
     */
    public int getScrollX() {
        int position, width;
        View c = mListView.getChildAt(0);
        if (c != null) {
        	position = mListView.getFirstVisiblePosition();
			int top = c.getLeft();
            width = c.getWidth();
            return -top + position * width + position * mListView.getDividerWidth();
        }
        return 0;
    }
	public static class PlanNodeAdapter extends AbstractListAdapter<Node>{
		DecimalFormat format=new DecimalFormat("00");
		/**
		 * Field initializers run after the superclass constructor, so mContext is read only once
		 * super(context, content) has returned. Every cell is size by size pixels.
		 */
		int size=mContext.getResources().getDimensionPixelSize(R.dimen.plan_map_item_size);
		public PlanNodeAdapter(Context context, List<Node> content) {
			super(context, content);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_map_node_item, null);
				holder = new Holder();
				holder.position=(TextView) convertView.findViewById(R.id.pan_map_item_position);
				holder.name=(TextView) convertView.findViewById(R.id.pan_map_item_name);
				it.sephiroth.android.library.widget.AbsHListView.LayoutParams lp=new it.sephiroth.android.library.widget.AbsHListView.LayoutParams(size, size);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Node item = getItem(position);
			// Numbers are 1-based and follow list order, which is also the order the polyline
			// joins the nodes.
			holder.position.setText(String.valueOf(position+1));
			holder.name.setText(item.getEntryName());
			return convertView;
		}
		static class Holder{
			TextView position;
			TextView name;
		}
	}
	
	
	/**
	 * Rebuilds the map from scratch. It clears the map and the markers list, then, for each node
	 * in list order that has a position, adds a marker, a polyline point and a bounds point. Next
	 * it fits the camera to those bounds, adds the line and installs the click listeners. Any
	 * exception is caught and printed.
	 */
	private void updateMap(){
		try {
			final Map map=mMapFrag.getMap();
			map.clear();
			if(markers!=null){
				markers.clear();
			}else{
				markers=new ArrayList<MarkerWrap>();
			}
			if(polylineWrap!=null){
				polylineWrap=null;
			}
			PolylineOptions options=new PolylineOptions();
			options.color(0xFFF1685E);
			// The line is 2 dp wide on a native map and 2 raw pixels wide otherwise.
			options.width(TypedValue.applyDimension(mMapFrag.getMap().isMapNative()?TypedValue.COMPLEX_UNIT_DIP:TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
			options.visible(true);
			LatLngBounds.Builder bunds=LatLngBounds.builder();
			for(int i=0;i<nodeWithLatlngList.size();i++){
				Node node=nodeWithLatlngList.get(i);
				// Null coordinates become 0.0, which the checks below treat as "no position".
				double lat=node.getLat()==null?0.0:node.getLat();
				double lng=node.getLng()==null?0.0:node.getLng();
				// User entries without coordinates fall back to the first geotagged photo.
				if((0.0==lat||0.0==lng)
						&&(node.getUserEntry()!=null&&node.getUserEntry())){
					// The first note, in list order, whose current photo has non-zero EXIF
					// coordinates supplies the position.
					List<Note> noteList=node.getCurrentNoteList();
					if(noteList!=null){
						for(int j=0;j<noteList.size();j++){
							Photo p=noteList.get(j).getCurrentPhoto();
							if(p!=null&&p.getExifLat()!=null&&p.getExifLng()!=null
									&&p.getExifLat()!=0.0&&p.getExifLng()!=0.0){
								lat=p.getExifLat();
								lng=p.getExifLng();
								break;
							}
						}
					}
				}
				// Nodes still without a position get no marker and no polyline point, so the line
				// joins only the located nodes.
				if(lat!=0.0&&lng!=0.0){
					LatLng latlng=new LatLng(lat, lng);
					options.add(latlng);
					
					MarkerOptionsWrap mow=new MarkerOptionsWrap();
					MarkerOptions markerOptions=new MarkerOptions();
					if(mMapFrag.getMap().isMapNative()){
						try {
							// If no icon can be loaded from the resource, the exception is ignored
							// and the marker keeps its default icon.
							markerOptions.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(node.getEntryType(),node.getAttractionType(), (node.getUserEntry()==null?false:node.getUserEntry()))));
						} catch (Exception e) {
						}
					}else{
						mow.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(node.getEntryType(),node.getAttractionType(), (node.getUserEntry()==null?false:node.getUserEntry())));
					}
					markerOptions.position(latlng);
					markerOptions.title(node.getEntryName());
					mow.setOptions(markerOptions);
					MarkerWrap mw=map.addMarker(mow);
					// User entries get non-clickable info windows, so only other nodes can be sent
					// back as a result.
					mw.setInfoWindowClickable(!(node.getUserEntry()!=null&&node.getUserEntry()));
					mw.setTag(node);
					
					nodeToMarkers.put(node, mw);
					markers.add(mw);
					
					bunds.include(latlng);
				}
			}
			// Bounds are only built when at least one point was included, because
			// LatLngBounds.Builder.build throws with no points.
			if(markers.size()>0){
				final LatLngBounds bounds=bunds.build();
				if(mMapFrag.getMap().isMapNative()){
					final View mapView = mMapFrag.getView();
					// Fitting bounds with 100 px of padding needs a measured view. If the width is
					// still 0, the move waits for the first global layout, and the listener
					// removes itself so the move happens only once.
					if (mapView.getWidth() > 0) {
						mMapFrag.getMap().moveCameraPosition(bounds, 100);
					} else {
						if (mapView.getViewTreeObserver().isAlive())
							mapView.getViewTreeObserver().addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {

										@SuppressLint("NewApi")
										@Override
										public void onGlobalLayout() {
											// The removal method was renamed in Jelly Bean, so the
											// older name is used below that API level.
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
												mapView.getViewTreeObserver()
														.removeGlobalOnLayoutListener(this);
											} else {
												mapView.getViewTreeObserver()
														.removeOnGlobalLayoutListener(this);
											}
											mMapFrag.getMap().moveCameraPosition(bounds, 100);
										}
									});
					}
				}else{
					// A non-native map gets a zoom level computed from the screen size in pixels
					// and is then centred on the middle of the bounds.
					DisplayMetrics metrics=getResources().getDisplayMetrics();
					int width=metrics.widthPixels;
					int height=metrics.heightPixels;
					float d=MapUtils.getZoomLevelInSizeFromLatLngBunds(width, height, bounds);
					map.setCameraZoomLevel(d);
					map.moveCameraPosition(bounds.getCenter());
				}
			}
			// The polyline is added even when it has no points.
			polylineWrap=map.addPolyline(options);
			polylineWrap.copyPolylineOptions(options);
			
			map.setOnMarkerClickListener(new OnMarkerWrapClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker arg0) {
					// Returning false keeps the native map's default marker-click handling.
					return false;
				}
				
				@Override
				public void onMarkerWrapClick(MarkerWrap mw) {
					map.showInfoWindow(mw);
				}
			});

			map.setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					onWebInfoWindowClicked(mMapFrag.getMap().getMarkerWrap(marker));
				}

				@Override
				public void onWebInfoWindowClicked(MarkerWrap mw) {
					// The tag was set to the node in updateMap. The node goes back under
					// "locate_item" with RESULT_OK.
					Node node=(Node) mw.getTag();
					Intent data=new Intent();
					data.putExtra("locate_item", node);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated and super is not called, so this activity adds no menu items.
		return true;
	}
}
