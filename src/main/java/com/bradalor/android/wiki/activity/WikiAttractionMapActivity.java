/*
 * Shows a wiki section's places on a map: its attractions when it has any, otherwise its hotels.
 * After the map reports it has loaded, a delayed task picks the list, adds one tagged marker per
 * entry that has coordinates, and fits the camera around them. Tapping a marker opens its info
 * window. Tapping the info window stores the tagged object in currentSelectObject and clicks the
 * more button, which opens a context menu. That menu's items depend on hasAttraction, and each
 * acts on currentSelectObject: open a detail screen, open a booking page, or hand the coordinates
 * to an external map app.
 */
package com.bradalor.android.wiki.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.model.wiki.Attraction;
import com.bradalor.android.model.wiki.Hotel;
import com.bradalor.android.model.wiki.MapObjectInterface;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_destination_wiki_map_layout)
public class WikiAttractionMapActivity extends BaseBackActivity {
	MapFragment mMapFagment;
	@Extra("wikiSection")
	WikiSection wikiSection;
	boolean hasAttraction = false;
	/**
	 * Created with the no-argument constructor during activity setup, so the delayed marker task
	 * runs on the main thread.
	 */
	Handler mhandler = new Handler();
	
	/**
	 * Delay in milliseconds between the map's loaded callback and adding markers, passed to
	 * postDelayed.
	 */
	private static final int mapLoadDelayedTime = 1000;
	/**
	 * Holds the object tagged on the last info window tapped. It stays null until then and is read
	 * by every context menu action.
	 */
	MapObjectInterface currentSelectObject;
	@AfterViews
	void init(){
		// The fragment is found in the layout bound for this activity, so this lookup needs the
		// views to be in place first.
		this.mMapFagment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		getActionBar().setTitle(wikiSection.getTitle());		
		this.mMapFagment.getMap().setUseDefaultLocationFirst(false);
		mMapFagment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				mhandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// hasAttraction is decided only here, after the delay, so until this task
						// runs it stays false and a menu opened earlier offers the hotel item. A
						// null or empty attraction list falls back to the hotels.
						hasAttraction = (wikiSection.getAttractions() != null) && wikiSection.getAttractions().size() > 0;
						if(hasAttraction)
							addMarkers(wikiSection.getAttractions());
						else	
							addHotelMarkers(wikiSection.getHotels());
					}
				}, mapLoadDelayedTime);
			}
		});
		
		mMapFagment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public void onMarkerWrapClick(MarkerWrap mw) {
				// A marker tap only opens its info window; selection happens on the info window
				// tap below.
				mMapFagment.getMap().showInfoWindow(mw);
			}
		});
		
		mMapFagment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Native info window taps are mapped back to their wrapper and routed through the
				// same handler the web map calls.
				MarkerWrap mw = mMapFagment.getMap().getMarkerWrap(marker);
				onWebInfoWindowClicked(mw);
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				// Only markers made by addMarkers or addHotelMarkers are set clickable, and their
				// tag holds the Attraction or Hotel set there.
				if(mw != null && mw.isInfoWindowClickable()) {
					currentSelectObject  = (MapObjectInterface) mw.getTag();
					// A programmatic click runs onDownloadClicked, so the same context menu opens
					// as when the user taps the button.
					morebutton.performClick();
				}
			}
		});
		
		// Registration lets openContextMenu build the menu through onCreateContextMenu.
		registerForContextMenu(morebutton);		
	}

	@ViewById(R.id.morebutton)	
	ImageButton morebutton;
	
	@Click(R.id.morebutton)
	void onDownloadClicked() {
		openContextMenu(morebutton);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu has exactly two items: the detail or booking item chosen by hasAttraction, then
		// the map item.
		if(hasAttraction)
			menu.add(Menu.NONE, R.id.view_poi_homepage, Menu.NONE, R.string.view_poi_homepage);
		else
			menu.add(Menu.NONE, R.id.view_book_hotel, Menu.NONE, R.string.view_book_hotel);
		
		menu.add(Menu.NONE, R.id.location_on_map, Menu.NONE, R.string.location_on_map);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled here.
		switch (item.getItemId()) {
		case R.id.view_poi_homepage:
			if (currentSelectObject != null) {
				Intent p_intent = new Intent(WikiAttractionMapActivity.this, POIDetailActivity.class);
				p_intent.putExtra("id", currentSelectObject.getId());
				startActivity(p_intent);
			}
			break;
		case R.id.location_on_map:
			try {
				// Builds a geo URI with the coordinates and the name as a label. For example, lat
				// 1.5, lng 2.5 and name X give geo:0,0?q=1.5,2.5(X). If no app can handle the
				// intent, startActivity throws and the toast is shown instead.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + currentSelectObject.getLat()
						+ "," + currentSelectObject.getLng() + "(" + currentSelectObject.getName() + ")"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.no_map_service, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.view_book_hotel:
			if(currentSelectObject != null) {
				// The hotel id is appended to a fixed page path, and the page opens in the in-app
				// WebActivity.
				String url = "http://tripnotes.example/hotels/" + currentSelectObject.getId();
				WebActivity_.intent(WikiAttractionMapActivity.this).url(url).start();
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Adds a marker tagged with the attraction for each attraction that has both coordinates, then
	 * fits the camera. On a web map it centers on the bounds. On the native map it fits the bounds
	 * now if the view has been laid out, or on the first global layout otherwise. Nothing happens
	 * if the map, its view or the list is null.
	 */
	private void addMarkers(List<Attraction> attractions) {

		if (this.mMapFagment.getMap() != null && this.mMapFagment.getView() != null && attractions != null) {
			final LatLngBounds.Builder boundBuilder = LatLngBounds.builder();
			boolean hasPoint = false;
			int size = attractions.size();
			for (int i = 0; i < size; i++) {
				try {
					Attraction atarction = attractions.get(i);

					String uxlat = atarction.getLat();
					String uxlong = atarction.getLng();

					// An entry missing either coordinate gets no marker and does not count toward
					// hasPoint.
					if(uxlat == null || uxlong == null) {
						continue;
					}
					double lat = Double.parseDouble(uxlat);
					double lon = Double.parseDouble(uxlong);

					LatLng ll = new LatLng(lat, lon);
					MarkerOptionsWrap markOptionsWrap = new MarkerOptionsWrap();
					MarkerOptions markOptions = new MarkerOptions();
					markOptions.position(ll).title(atarction.getName());

					// The native map takes a bitmap icon from a resource; the web map takes an
					// icon path set on the wrapper instead.
					if (mMapFagment.getMap().isMapNative())
						markOptions.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(Attraction.getDefaultType().toString(), atarction.getAttractioType(), false)));
					else
						markOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(Attraction.getDefaultType().toString(), atarction.getAttractioType(), false));

					markOptionsWrap.setOptions(markOptions);

					boundBuilder.include(ll);

					MarkerWrap marker = mMapFagment.getMap().addMarker(markOptionsWrap);
					marker.setInfoWindowClickable(true);
					marker.setTag(atarction);
					hasPoint = true;
					// size is the list length, not the number of markers placed. A one-entry list
					// opens its info window at once, while a longer list with only one valid point
					// does not.
					if(size == 1) {
						this.mMapFagment.getMap().showInfoWindow(marker);
					}

				} catch (Exception e) {
					// Any failure, such as a coordinate string that Double.parseDouble rejects,
					// ends the method: later entries get no marker and the camera is not moved.
					return;
				}
			}

			// build() needs at least one included point, so with no marker added there is nothing
			// to fit and the method returns here.
			if (!hasPoint) {
				return;
			}
			final LatLngBounds bunds = boundBuilder.build();

			if(!this.mMapFagment.getMap().isMapNative()) {
				this.mMapFagment.getMap().moveCameraPosition(bunds.getCenter());
				// A single entry uses the fixed close zoom of 16, since a one-point bounds has no
				// extent. Several entries use a zoom computed from the bounds and the view size.
				float zoomlever = size == 1 ?  getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds); 
				this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
				return ;
			} 

			final View mapView = mMapFagment.getView();
			final int ps = size;
			// A zero width means the view has not been laid out yet, so the fit waits for the
			// first layout pass.
			if (mapView.getWidth() > 0) { // Native map in here
				this.mMapFagment.getMap().moveCameraPosition(bunds, 100);
				float zoomlever = ps == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds);
				this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
				return;
			} else {
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// removeOnGlobalLayoutListener exists only from API 16, so older
							// versions use the deprecated name. Removing the listener first makes
							// the fit run once.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							WikiAttractionMapActivity.this.mMapFagment.getMap().moveCameraPosition(bunds, 100);
							float zoomlever = ps == 1 ?  getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds); 
							WikiAttractionMapActivity.this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Follows the same flow as addMarkers, for hotels. Each marker is tagged with its Hotel, and
	 * the icon comes from the attraction default type plus the hotel's default type.
	 */
	private void addHotelMarkers(List<Hotel> hotels) {

		if (mMapFagment.getMap() != null && mMapFagment.getView() != null && hotels != null) {
			final LatLngBounds.Builder boundBuilder = LatLngBounds.builder();
			boolean hasPoint = false;
			int size = hotels.size();
			for (int i = 0; i < size; i++) {
				try {
					Hotel hotel = hotels.get(i);

					String uxlat = hotel.getLat();
					String uxlong = hotel.getLng();

					if(uxlat == null || uxlong == null) {
						continue;
					}
					double lat = Double.parseDouble(uxlat);
					double lon = Double.parseDouble(uxlong);

					LatLng ll = new LatLng(lat, lon);
					MarkerOptionsWrap markOptionsWrap = new MarkerOptionsWrap();
					MarkerOptions markOptions = new MarkerOptions();
					markOptions.position(ll).title(hotel.getName());

					if (mMapFagment.getMap().isMapNative())
						markOptions.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(Attraction.getDefaultType().toString(), hotel.getDefaultType(), false)));
					else
						markOptionsWrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(Attraction.getDefaultType().toString(), hotel.getDefaultType(), false));

					markOptionsWrap.setOptions(markOptions);

					boundBuilder.include(ll);

					MarkerWrap marker = mMapFagment.getMap().addMarker(markOptionsWrap);
					marker.setInfoWindowClickable(true);
					marker.setTag(hotel);
					hasPoint = true;
					if(size == 1) {
						this.mMapFagment.getMap().showInfoWindow(marker);
					}

				} catch (Exception e) {
					// As in addMarkers, one failing entry stops the loop and skips the camera fit.
					return;
				}
			}

			// Same guard as in addMarkers, needed before build().
			if (!hasPoint) {
				return;
			}
			final LatLngBounds bunds = boundBuilder.build();

			if(!this.mMapFagment.getMap().isMapNative()) {
				this.mMapFagment.getMap().moveCameraPosition(bunds.getCenter());
				float zoomlever = size == 1 ?  getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds); 
				this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
				return ;
			} 

			final View mapView = mMapFagment.getView();
			final int ps = size;
			if (mapView.getWidth() > 0) { // Native map in here
				this.mMapFagment.getMap().moveCameraPosition(bunds, 100);
				float zoomlever = ps == 1 ? getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds);
				this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
				return;
			} else {
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							WikiAttractionMapActivity.this.mMapFagment.getMap().moveCameraPosition(bunds, 100);
							float zoomlever = ps == 1 ?  getBoundsBestZoomLevel() : getBoundsZoomLevel(bunds); 
							WikiAttractionMapActivity.this.mMapFagment.getMap().setCameraZoomLevel(zoomlever);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Computes a zoom that fits the bounds into the map view's measured width and height. Falls
	 * back to 12 when the fragment or its view is missing.
	 */
	private float getBoundsZoomLevel(LatLngBounds bounds) {
		float boundsZoom;
		if (mMapFagment != null && mMapFagment.getView() != null) {
			int height = mMapFagment.getView().getMeasuredHeight();
			int width = mMapFagment.getView().getMeasuredWidth();
			boundsZoom = MapUtils.getZoomLevelInSizeFromLatLngBunds(width, height, bounds);
		} else {
			boundsZoom = 12.0F;
		}
		return boundsZoom;
	}
	
	/**
	 * Returns a fixed zoom of 16 for a single point, or 12 when the fragment or its view is
	 * missing.
	 */
	private float getBoundsBestZoomLevel() {
		float boundsZoom;
		if (mMapFagment != null && mMapFagment.getView() != null) {
			boundsZoom = 16.0F;
		} else {
			boundsZoom = 12.0F;
		}
		return boundsZoom;
	}
}
