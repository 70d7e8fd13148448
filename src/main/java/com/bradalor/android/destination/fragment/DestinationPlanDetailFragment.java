/*
 * Fragment that loads one destination plan by id and shows it as a pull-to-refresh list, with a
 * map header and a sliding day navigation panel. A request started in onViewCreated, and again on
 * each pull, ends in setData. setData stores the plan, draws markers and the summary in the
 * header, flattens the days into typed rows for the list adapter, and builds a filtered copy of
 * those rows for the navigation list. Tapping a navigation row scrolls the main list to the
 * matching row. The header is drawn twice, when the map finishes loading and when data arrives, so
 * it works whichever comes first.
 */
package com.bradalor.android.destination.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.destination.DestinationPlanMapActivity;
import com.bradalor.android.destination.adapter.DestinationPlanNotesAdaper;
import com.bradalor.android.destination.adapter.PlanNavigationListAdapter;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDays;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.model.DestinationPlanNote;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.MapUtils;
import com.bradalor.android.utils.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DestinationPlanDetailFragment extends Fragment implements View.OnClickListener{
	/**
	 * True from the start of a detail request until its success or failure callback; the refresh
	 * listener starts no new request while it is set.
	 */
	boolean isloading;
	/**
	 * Radius in kilometres, so GetDistance returns kilometres.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * Format that appends " | " and a count or distance to the header summary line.
	 */
	private static final String ROUTE_FIELD = " | %s个旅行地";
	
	/**
	 * Finds the first row in dataList whose nodeType, dayIndex and notePosition all match the
	 * tapped navigation item. It scrolls the main list to that index plus two, then hides the
	 * panel. With no match the list stays put, but the panel still hides.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (ViewUtils.isFastDoubleClick()) {
				return;
			}
			DestinationPlanListItem item = (DestinationPlanListItem) navigationAdapter.getItem(position);
			
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					DestinationPlanListItem listItem = dataList.get(i);
					if (item.nodeType == listItem.nodeType && item.dayIndex == listItem.dayIndex && item.notePosition == listItem.notePosition) {
						listView.getRefreshableView().setSelection(i + 2);
						break;
					}
				}
				playHideNavigationAnimator();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mask_view:
			gotoPlanMap();
			break;
		case R.id.title_layout:
			playHideNavigationAnimator();
			break;
		case R.id.navigation_btn:
			playShowNavigationAnimator();
			break;
		}
	}
	
	/**
	 * Pull-to-refresh handler; the isloading check keeps a pull during an active request from
	 * sending a second one.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isloading) {
				getPlanDetail();
			}
		}

	};

	// Plan List
	PullToRefreshListView listView;
	DestinationPlanNotesAdaper adapter;
	/**
	 * The same row list handed to the adapter; the navigation click handler searches it by index.
	 */
	ArrayList<DestinationPlanListItem> dataList;
	// Plan Detail
	DestinationPlan data;
	// Header View
	View listHeaderView;
	// Trip footer views
	ImageView userAvatar;
	TextView tripSummary, tripName;
	// Footer View
	View footerView, userFooterView;
	// Navigation View
	View navigationView, navigationBtn;
	/**
	 * Set as soon as a show or hide animation starts, not when it ends.
	 */
	boolean isNavigationShown;
	ListView mNavigationList;
	PlanNavigationListAdapter navigationAdapter;
	
	/**
	 * Pixel sizes from the dp values in onCreateView; the slide animations move the panel and
	 * button by exactly these distances.
	 */
	int navigeationViewWidth, navigationBtnHeight;

	// Map
	MapFragment mapFragment;

	HeightFollowWidthImageView coverImage;
	TextView desc, info, name, summary;

	/**
	 * Inflates the header, main layout and both footers and wires their clicks, but attaches none
	 * of them to the list here. Sizes in dp become pixels for the screen density; at density 2.0
	 * the 200dp panel is 400 px and the 60dp button 120 px.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listHeaderView = inflater.inflate(R.layout.act_destiantion_plan_detail_header, null);
		listHeaderView.findViewById(R.id.mask_view).setOnClickListener(this);
		name = (TextView) listHeaderView.findViewById(R.id.name);
		desc = (TextView) listHeaderView.findViewById(R.id.plan_desc);
		summary = (TextView) listHeaderView.findViewById(R.id.summary);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		navigeationViewWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);
		navigationBtnHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
		
		View view = inflater.inflate(R.layout.act_destination_plan_detail, null);
		view.findViewById(R.id.title_layout).setOnClickListener(this);
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		mNavigationList = (ListView) view.findViewById(R.id.navigation_list);
		mNavigationList.setSelector(getResources().getDrawable(R.drawable.selectable_background_bradalor));
		listView.setOnRefreshListener(refreshListener);
		navigationBtn = view.findViewById(R.id.navigation_btn);
		navigationBtn.setOnClickListener(this);
		// Hidden until the first successful load makes it visible.
		navigationBtn.setVisibility(View.GONE);
		navigationView = view.findViewById(R.id.left_layout);
		
		footerView = inflater.inflate(R.layout.act_destination_list_footer, null);
		userFooterView = inflater.inflate(R.layout.act_destination_trip_footer, null);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		userFooterView.setPadding(padding, 0, padding, 0);
		// Opens the trip this plan came from; this footer is attached only when the isFromUser
		// argument is true, so data and its trip are set whenever it can be clicked.
		userFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
				Long id = data.getTrip().getId();
				intent.putExtra("trip_id", id);
				intent.putExtra("trip_name", data.getTrip().getName());
				Boolean fromServer = true;
				intent.putExtra("from_server", fromServer);
				startActivity(intent);
			}
		});
		((TextView)userFooterView.findViewById(R.id.title)).setText(R.string.plan_from_trip);
		tripName = (TextView) userFooterView.findViewById(R.id.trip_item_name);
		tripSummary = (TextView) userFooterView.findViewById(R.id.trip_item_summary);
		userAvatar = (ImageView) userFooterView.findViewById(R.id.trip_item_avatar);
		coverImage = (HeightFollowWidthImageView) userFooterView.findViewById(R.id.trip_item_cover);

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
		mapFragment.getMap().setZoomControlsEnabled(false);
		
		// The header may need drawing after the map is ready if the plan arrived first;
		// iniHeaderView does nothing while data is still null.
		mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				iniHeaderView();
			}
		});
		return view;
	}

	/**
	 * The header is added before any adapter is set. onViewCreated has already started the
	 * request, so isloading is true by the time setRefreshing shows the spinner.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.getRefreshableView().addHeaderView(listHeaderView);
		listView.setRefreshing();
	}
	
	/**
	 * Fills the trip footer with the cover, the author avatar (with a default image), the name and
	 * a formatted line of start date, day count and photo count.
	 */
	private void setData(DestinationTripTagTrip content) {
		ImageLoaderUtils.displayPic(content.getCoverImageUrl(), coverImage, true, true, null);
		ImageLoaderUtils.displayPic(content.getUser().getImage(), userAvatar,true, true, R.drawable.icon_setting_avatar, null);
		tripName.setText(content.getName());
		String info = String.format(getString(R.string.destination_trip_infos),
				content.getStartDate(), content.getDays(), content.getPhotosCount());
		tripSummary.setText(info);
	}
	
	public boolean isNavigationViewShown() {
		return isNavigationShown;
	}
	
	public int getNavigationViewWidth () {
		return navigeationViewWidth;
	}
	
	/**
	 * Ignores null. A missing adapter marks the first load, and the matching footer is added only
	 * then, before setAdapter, so refreshes never stack duplicate footers. Each call rebuilds the
	 * rows, the adapter and the navigation list from scratch.
	 */
	public void setData(DestinationPlan data) {
		if (data != null) {
			this.data = data;
			iniHeaderView();
			boolean isFromUser = getArguments().getBoolean("isFromUser");
			boolean firstLoad = listView.getRefreshableView().getAdapter() == null;
			if (isFromUser) {
				if (firstLoad) {
					listView.getRefreshableView().addFooterView(userFooterView);
				}
				setData(data.getTrip());
			} else if (firstLoad) {
				listView.getRefreshableView().addFooterView(footerView);
			}
			dataList = convertDestinationPlanListItem(data);
			adapter = new DestinationPlanNotesAdaper(getActivity().getApplicationContext(), dataList);
			listView.getRefreshableView().setAdapter(adapter);
			initNavigationView(dataList);
		}
	}
	
	/**
	 * Removes the header and the footer chosen by the same isFromUser argument that added it, then
	 * drops the view references.
	 */
	@Override
	public void onDestroyView() {
		listView.getRefreshableView().removeHeaderView(listHeaderView);
		boolean isFromUser = getArguments().getBoolean("isFromUser");
		if (isFromUser) {
			listView.getRefreshableView().removeFooterView(userFooterView);
		} else {
			listView.getRefreshableView().removeFooterView(footerView);
		}
		coverImage = null;
		userAvatar = null;
		tripSummary = tripName = null;
		footerView = userFooterView = listHeaderView = navigationView = null;
		desc = info = name = null;
		mNavigationList = null;
		mapFragment.onDestroyView();
		super.onDestroyView();
	};
	
	/**
	 * Starts the first request as soon as the view exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getPlanDetail();
	}
	
	/**
	 * Copies the rows and drops those with nodeType 2, the memo and budget rows, so the panel
	 * lists day headers, notes, candidates and tips. The navigation adapter gets the same item
	 * objects that are in dataList, so the click handler can match them field by field.
	 */
	private void initNavigationView(ArrayList<DestinationPlanListItem> list) {
		ArrayList<DestinationPlanListItem> navigationList = new ArrayList<DestinationPlanListItem>();
		navigationList.addAll(list);
		// remove memo and budget items.
		for (int i = 0; i < navigationList.size(); i++) {
			DestinationPlanListItem item = navigationList.get(i);
			if (item.nodeType == 2) {
				navigationList.remove(i);
			}
		}
		navigationAdapter = new PlanNavigationListAdapter(getActivity(), navigationList);
		mNavigationList.setAdapter(navigationAdapter);
		mNavigationList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Collects every note of every day in order. Notes at exactly (0, 0) count as having no
	 * location and are skipped.
	 */
	private void iniHeaderView() {
		if (data != null) {
			ArrayList<DestinationPlanNote> allDays = new ArrayList<DestinationPlanNote>();
			for (DestinationPlanDays days : data.getPlanDays()) {
				allDays.addAll(days.getPlanNodes());
			}
			PolylineOptions polyLineOptions = new PolylineOptions().color(0xfff1685e).width(2f);
			LatLngBounds.Builder bunds = LatLngBounds.builder();
			boolean hasPoint = false;
			int index = 0;
			for (int i = 0; i < allDays.size(); i++) {
				DestinationPlanNote note = allDays.get(i);
				double lat = note.getLat();
				double lng = note.getLng();
				if (lat == 0 && lng ==0) {
					continue;
				}
				LatLng latLng = new LatLng(lat, lng);
				bunds.include(latLng);
				hasPoint = true;
				// Candidate notes get a plain green marker and stay off the route line and out of
				// the numbering.
				if (note.isCandidate()) {
					MarkerOptions options2 = new MarkerOptions();
					if (mapFragment.getMap().isMapNative()) {
						options2.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_green_location));
					}
					options2.position(latLng);
					MarkerWrap mw = mapFragment.getMap().addMarker(options2);
					mw.setInfoWindowClickable(true);
					mw.setTag(note);
				} else {
					// Only non-candidate notes advance the number. For notes A, candidate B, C, A
					// is marked 1 and C is marked 2, and the line runs from A to C.
					index++;
					polyLineOptions.add(latLng);
					MarkerOptions options = new MarkerOptions();
					// A custom icon is set only on the native map; otherwise the marker keeps its
					// default look.
					if (mapFragment.getMap().isMapNative()) {
						options.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_red_digit, Integer.toString(index))));
					}
					options.position(latLng);
					MarkerWrap mw = mapFragment.getMap().addMarker(options);
					mw.setInfoWindowClickable(true);
					mw.setTag(note);
				}
			}
			// With no located note, the camera, zoom and polyline stay untouched.
			if (hasPoint) {
				LatLngBounds bounds = bunds.build();
				final int mapViewWidth = getResources().getDisplayMetrics().widthPixels;
				int coverImageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, getResources().getDisplayMetrics());
				// Fits the bounds into a screen-wide, 145dp-tall area, then zooms out two more
				// levels.
				float zoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBunds(mapViewWidth, coverImageHeight, bounds);
				mapFragment.getMap().setCameraZoomLevel(zoomLevel - 2f);
				mapFragment.getMap().moveCameraPosition(bounds.getCenter());
				mapFragment.getMap().addPolyline(polyLineOptions);
			}

			desc.setText(data.getDescription());

			// The summary joins the day count, the budget only when above zero, and the note count
			// from getTravelCountInfo, each part after " | ".
			List<DestinationPlanDays> days = data.getPlanDays();
			String dayStr = String.format(getString(R.string.destination_plan_days), days.size());
			int budget = data.getBudget();
			if (budget > 0) {
				dayStr += " | " + String.format(getString(R.string.destination_plan_budget), budget);
			}
			
			name.setText(data.getName());
			summary.setText(dayStr + getTravelCountInfo());
		}
	}

	/**
	 * Flattens the plan into list rows in display order. Each day gives a header (type 0, dayIndex
	 * counted from 1), an optional memo (type 2), then one row per note: type 4 for candidates,
	 * type 1 otherwise. A plan with two days, a memo and two notes on day one, one note on day
	 * two, a budget of 100 and no tips gives H1, memo, note, note, H2, note, H(-1), budget: eight
	 * rows.
	 */
	private ArrayList<DestinationPlanListItem> convertDestinationPlanListItem(DestinationPlan data) {
		ArrayList<DestinationPlanListItem> list = new ArrayList<DestinationPlanListItem>();
		List<DestinationPlanDays> days = data.getPlanDays();
		for (int i = 0; i < days.size(); i++) {
			DestinationPlanDays dayModel = days.get(i);
			DestinationPlanListItem dayItem = new DestinationPlanListItem();
			dayItem.nodeType = 0;
			dayItem.dayIndex = i + 1;
			list.add(dayItem);
			String memo = dayModel.getMemo();
			boolean hasMemo = false;
			if (memo != null && memo.length() > 0) {
				DestinationPlanListItem item = new DestinationPlanListItem();
				item.nodeType = 2;
				item.text = processTextStyle(memo);
				list.add(item);
				hasMemo = true;
			}
			List<DestinationPlanNote> notes = dayModel.getPlanNodes();
			for (int j = 0; j < notes.size(); j++) {
				DestinationPlanNote note = notes.get(j);
				DestinationPlanListItem item;
				if (note.isCandidate()) {
					item = new DestinationPlanListItem();
					item.nodeType = 4;
					// Only the first note of a day with no memo loses its top margin, so it sits
					// right under the day header.
					if (j == 0 && !hasMemo) {
						item.showTopMargin = false;
					} else {
						item.showTopMargin = true;
					}
					item.notePosition = note.getPosition();
					item.dayIndex = i + 1;
					// Candidate rows carry no image and a distance of zero.
					item.noteImageUrl = "";
					item.text = processTextStyle(note.getTips());
					item.noteEntryId = note.getEntryId();
					item.noteEntryType = DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(note.getEntryType());
					item.attractionType = note.getAttractionType();
					item.noteEntryName = note.getEntryName();
					item.distance = 0;
					item.userEntry = note.isUserEntry();
					// Each note with a destination overwrites the day header text, so the last
					// such note in the day sets it.
					if(note.getDestination()!=null){
						dayItem.text = processTextStyle(note.getDestination().getNameZhCn());
					}
					list.add(item);
				} else {
					item = new DestinationPlanListItem();
					if (j == 0 && !hasMemo) {
						item.showTopMargin = false;
					} else {
						item.showTopMargin = true;
					}
					item.nodeType = 1;
					item.dayIndex = i + 1;
					item.notePosition = note.getPosition();
					item.noteImageUrl = note.getImageUrl();
					item.text = processTextStyle(note.getTips());
					item.noteEntryId = note.getEntryId();
					item.noteEntryType = DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(note.getEntryType());
					item.attractionType = note.getAttractionType();
					item.noteEntryName = note.getEntryName();
					item.distance = note.getDistance();
					item.userEntry = note.isUserEntry();
					if(note.getDestination()!=null){
						dayItem.text = processTextStyle(note.getDestination().getNameZhCn());
					}
					list.add(item);
				}
			}
		}
		// A closing section with dayIndex -1 appears when there is a positive budget or non-empty
		// tips: a header, then a budget row (type 2, id -1) if any, then a tips row (type 3) if
		// any.
		String tips = data.getTips();
		if (data.getBudget() > 0 || (tips != null && !"".equals(tips))) {
			DestinationPlanListItem dayItem = new DestinationPlanListItem();
			dayItem.nodeType = 0;
			dayItem.dayIndex = -1;
			list.add(dayItem);
			if (data.getBudget() > 0) {
				DestinationPlanListItem item = new DestinationPlanListItem();
				item.nodeType = 2;
				item.id = -1L;
				item.dayIndex = -1;
				item.budget = data.getBudget();
				item.text = processTextStyle(data.getBudgetDescription());
				list.add(item);
			}
			if (tips != null && !"".equals(tips)) {
				DestinationPlanListItem item = new DestinationPlanListItem();
				item.nodeType = 3;
				item.dayIndex = -1;
				item.text = processTextStyle(tips);
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Passes every note to the map screen, including candidates and notes at (0, 0). Here dayIndex
	 * counts from 0, unlike the list rows.
	 */
	private void gotoPlanMap () {
		List<DestinationPlanDays> days = data.getPlanDays();
		ArrayList<DestinationPlanNoteLocation> locations = new ArrayList<DestinationPlanNoteLocation>();
		for (int i = 0; i < days.size(); i++) {
			DestinationPlanDays day = days.get(i);
			List<DestinationPlanNote> notes = day.getPlanNodes();
			for (int j = 0; j < notes.size(); j++) {
				DestinationPlanNote note = notes.get(j);
				DestinationPlanNoteLocation location = new DestinationPlanNoteLocation();
				location.lat = note.getLat();
				location.lng = note.getLng();
				location.name = note.getEntryName();
				location.dayIndex = i;
				location.id = note.getEntryId();
				location.candidate = note.isCandidate();
				location.type = DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(note.getEntryType());
				location.attractionType = note.getAttractionType();
				locations.add(location);
			}
		}
		
		Intent intent = new Intent(getActivity(), DestinationPlanMapActivity.class);
		intent.putParcelableArrayListExtra("data", locations);
		intent.putExtra("daysCount", days.size());
		startActivity(intent);
	}

	/**
	 * Turns plan text into styled HTML. Null gives empty text. Carriage returns are stripped
	 * first, so a trailing "\r\n" also ends as a "\n" and one final newline is dropped. Text
	 * between a pair of # is bolded with the # marks kept, and newlines become <br/>. "Go
	 * #Louvre#\r\n" becomes "Go <b>#Louvre#</b>".
	 */
	private Spanned processTextStyle(String value) {
		if (value == null) {
			return Html.fromHtml("");
		} else {
			value = value.replaceAll("\r", "");
			if (value.endsWith("\n")) {
				value = value.substring(0, value.length() - 1);
			}
			value = value.replaceAll("#[^#]+#", "<b>$0</b>");
			value = value.replaceAll("\n", "<br/>");
			return Html.fromHtml(value);
		}
	}
	
	/**
	 * Before sliding in, highlights the navigation row for the top visible data row. The position
	 * is found by subtracting the list's header rows from the first visible position. If that
	 * lands on a header or a footer, it is outside the adapter range and no row is selected.
	 */
	private void playShowNavigationAnimator() {
		if (adapter != null && navigationAdapter != null) {
			int selection = listView.getRefreshableView().getFirstVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount();
			if (selection >= 0 && selection < adapter.getCount()) {
				DestinationPlanListItem item = adapter.getItem(selection);
				selection = navigationAdapter.getItemDayPosition(item, selection);
				if (selection >= 0) {
					mNavigationList.setSelection(mNavigationList.getHeaderViewsCount() + selection);
				}
			}
		}
		navigationView.setVisibility(View.VISIBLE);
		// The panel slides from minus its width to 0 while the button drops by its own height,
		// both over 300 ms.
		ObjectAnimator slidein = ObjectAnimator.ofFloat(navigationView, "translationX", new float[] {-navigeationViewWidth, 0});
		ObjectAnimator btnSlideOut = ObjectAnimator.ofFloat(navigationBtn, "translationY", new float[] {0, navigationBtnHeight});
		
		AnimatorSet mAnimationSet = new AnimatorSet();
		mAnimationSet.setDuration(300);
		mAnimationSet.play(slidein).with(btnSlideOut);
		mAnimationSet.start();
		isNavigationShown = true;
	}
	
	/**
	 * Reverses the show animation. The panel is hidden only when the animation ends, so it stays
	 * visible while sliding out.
	 */
	public void playHideNavigationAnimator() {
		ObjectAnimator slideout = ObjectAnimator.ofFloat(navigationView, "translationX", new float[] {0, -navigeationViewWidth});
		ObjectAnimator btnSlideIn = ObjectAnimator.ofFloat(navigationBtn, "translationY", new float[] {navigationBtnHeight, 0});
		
		AnimatorSet mAnimationSet = new AnimatorSet();
		mAnimationSet.setDuration(300);
		mAnimationSet.play(slideout).with(btnSlideIn);
		mAnimationSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				navigationView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		mAnimationSet.start();
		isNavigationShown = false;
	}
	
	/**
	 * Reads the plan id from the host activity's intent; without that extra it uses 0 and requests
	 * "plans/0.json".
	 */
	private void getPlanDetail() {
		isloading = true;
		long id = getActivity().getIntent().getLongExtra("id", 0);
		String url = "plans/" + id + ".json";
		BradaLorClient.getDestinationPlanDetail(new ResponseCallback<DestinationPlan>() {
			@Override
			public void onSuccess(JSONObject response,DestinationPlan destinationPlan) {
				super.onSuccess(response, destinationPlan);
				// The response can arrive after the view was destroyed; with no view there is
				// nothing to update, and isloading stays set.
				if ( getView() == null ) {
					return;
				}
				DestinationPlanDetailActivity activity = (DestinationPlanDetailActivity) getActivity();
				// Only the first successful load shows the navigation button and hides the
				// activity's loading view; later refreshes find the button already visible.
				if (navigationBtn.getVisibility() == View.GONE) {
					navigationBtn.setVisibility(View.VISIBLE);
					activity.hideLoadingView();
				}
				setData(destinationPlan);
				listView.onRefreshComplete();
				isloading = false;
			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if ( getView() ==null ) {
					return;
				}
				listView.onRefreshComplete();
				Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
				isloading = false;
			}

		}, url);
	}
	
	/**
	 * Counts every note of every day, candidates included; with days of 3 and 4 notes the summary
	 * gets 7. Null data or days give 0.
	 */
	private String getTravelCountInfo() {
		int travelCount = 0;
		if (data != null) {
			List<DestinationPlanDays> mPlanDays = data.getPlanDays();
			if (mPlanDays != null) {
				int countPLan = mPlanDays.size();
				for (int i = 0; i < countPLan; i ++) {
					DestinationPlanDays _mdPlanDays = mPlanDays.get(i);
					travelCount += _mdPlanDays.getPlanNodes().size();
				}
			}
		}
		return String.format(ROUTE_FIELD, String.valueOf(travelCount));
	}
	
	/**
	 * Adds up each note's distance and formats it with one decimal, so 12.34 gives "12.3" and 0.5
	 * gives ".5".
	 */
	private String getRouteDistance () {
		double mRouteDistance = 0;
		List<DestinationPlanDays> mPlanDays = data.getPlanDays();
		if (data != null && mPlanDays != null) {
			int countPLan = mPlanDays.size();
			for (int i = 0; i < countPLan; i ++) {
				DestinationPlanDays _mdPlanDays = mPlanDays.get(i);
				ArrayList<DestinationPlanNote> mPlanNotes = _mdPlanDays.getPlanNodes();
				int countNotes = mPlanNotes.size();
				for (int j = 0; j < countNotes; j ++) {
					mRouteDistance += mPlanNotes.get(j).getDistance();
				}
			}
		}
		DecimalFormat df =   new DecimalFormat("#.0"); 
		return String.format(ROUTE_FIELD, df.format(mRouteDistance));
	}
	
	/**
	 * Haversine great-circle distance between two points in degrees, in kilometres, rounded to
	 * four decimals: 12.345678 becomes round(123456.78) = 123457, divided by 10000, so 12.3457.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000d) / 10000d;
		return s;
	}
	/**
	 * Flat-plane distance in kilometres. The longitude difference is scaled by the cosine of the
	 * mean latitude, both sides become metres on a 6371229 m radius, then the hypotenuse is
	 * divided by 1000. Suited only to short distances.
	 */
	public static double D_jw(double wd1, double jd1, double wd2, double jd2) {
		final double PI = 3.14159265;
		double EARTH_RADIUS = 6371229.0;
		return Math.hypot(((jd2 - jd1) * PI * EARTH_RADIUS * (Math
				.cos(((wd1 + wd2) / 2 * PI) / 180))) / 180,
				((wd2 - wd1) * PI * EARTH_RADIUS) / 180) / 1000;
	}
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
