/*
 * Lets the user pick a trip place from two tabbed lists and returns the choice to the caller as an
 * activity result. Attractions come from a local database and hotels from a network search, both
 * filtered by the search text and the current location. onCreate reads the date, location and
 * photo extras, builds the tabs and fragments, settles a location and posts a first query. Each
 * change to the search text goes through executeQueryTask, whose attraction results reach the list
 * through mHandler. Tapping a row returns it, after an optional date pick, while the footer opens
 * TripCreateNodeActivity and forwards its result as a user-made place.
 */
package com.bradalor.android.trip;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.PoiHotelAdapter;
import com.bradalor.android.adapter.PoisAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.bradalor.android.frag.EditTripPlaceFragment;
import com.bradalor.android.model.Hotel;
import com.bradalor.android.model.Photo;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.LocationUtil;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.sqlitedistance.model.Attraction;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONArray;

public class TripEditPlaceActivity extends BaseBackActivity implements ActionBar.TabListener,
		LocationUtil.LocationReceiver, DialogDatePickerFragment.OnDateSetListener {

	/**
	 * Ties the startActivityForResult calls from the past-end row and the footer to the handling
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE_CREATE_NODE = 100;
	/**
	 * Largest number of attractions asked of PoiManager per query.
	 */
	private static final int QUERY_COUNT_PER_PAGE = 20;

	SectionsPagerAdapter mSectionsPagerAdapter;

	PoiManager mPoiManager;
	BradaLorApplication mApplication;

	ViewPager mViewPager;
	PoisAdapter<Attraction> mAttractionAdapter;
	PoiHotelAdapter mHotelAdapter;

	EditTripPlaceFragment mAttractionFrag;
	EditTripPlaceFragment mHotelFrag;

	/**
	 * Search text of the last query run; executeQueryTask skips any call whose text equals it. At
	 * start this is null and mCustomNodeName is "", so the first call still runs, with an empty
	 * key.
	 */
	String mLastQueryName = null;
	/**
	 * Running attraction query; it is cancelled when a newer one starts.
	 */
	QueryTask mBackgroundTask;
	/**
	 * Handle of the running hotel request, so a newer search can cancel it.
	 */
	RequestHandle mLastQuery;
	/**
	 * mCurrentType and mPoiItem are set by a row tap and read by sendResult, possibly later, after
	 * the date dialog.
	 */
	String mCurrentType;
	Object mPoiItem;

	/**
	 * The month default comes from Calendar.MONTH, which counts January as 0.
	 */
	int mYear;
	int mMonth;
	int mDay;
	double mLat;
	double mLng;
	/**
	 * When true, a row tap asks for a date before the result is returned.
	 */
	boolean mPickDate;
	ArrayList<Photo> mPhotoList;
	Location mLocation;

	/**
	 * Message code QueryTask uses to hand attraction results to mHandler.
	 */
	private static final int TYPE_UPDATE_ADAPTER = 1;
	ActionBar mActionBar;
	String mCustomNodeName = "";

	/**
	 * Created on the main thread with the activity, so adapter and fragment updates sent from
	 * QueryTask's background thread run on the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TYPE_UPDATE_ADAPTER) {
				EditTripPlaceFragment frag = null;
				// arg1 picks the list: 0 for attractions, 1 for hotels. QueryTask sends 0.
				if (msg.arg1 == 0) {
					try {
						mAttractionAdapter.setPois((List<Attraction>) msg.obj);
						mAttractionAdapter.notifyDataSetChanged();
						frag = mAttractionFrag;
					} catch (Exception e) {
					}
				} else if (msg.arg1 == 1) {
					try {
						mHotelAdapter.setPois((List) msg.obj);
						mHotelAdapter.notifyDataSetChanged();
						frag = mHotelFrag;
					} catch (Exception e) {
					}
				}
				// If the fragment has no view yet, showing the list is deferred until it does.
				if (frag != null) {
					if (frag.getView() != null) {
						frag.setListShown(true);
					} else {
						frag.setPendingListShown(true);
					}
				}
			}
		};
	};
	/**
	 * Takes focus after a search submit so the search field lets go of it.
	 */
	View mFakeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_trip_place_edit);
		mApplication = (BradaLorApplication) getApplication();
		Calendar c = Calendar.getInstance(); // 获得当前日期对象
		mYear = getIntent().getIntExtra("year", c.get(Calendar.YEAR));
		mMonth = getIntent().getIntExtra("month", c.get(Calendar.MONTH));
		mDay = getIntent().getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));
		// 0 means no coordinate was passed; see the location choice further down.
		mLat = getIntent().getDoubleExtra("lat", 0);
		mLng = getIntent().getDoubleExtra("lng", 0);
		mPickDate = getIntent().getBooleanExtra("pick_date", true);
		if (getIntent().hasExtra("photo_list")) {
			mPhotoList = (ArrayList<Photo>) getIntent().getSerializableExtra("photo_list");
		}

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mFakeView = findViewById(R.id.trip_place_edit_fakeview);
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// With only two pages, a limit of 2 keeps both fragments alive while swiping.
		mViewPager.setOffscreenPageLimit(2);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different sections, select the
				// corresponding tab.
				mActionBar.setSelectedNavigationItem(position);
				// Page 0 is the attraction tab and page 1 the hotel tab.
				if (position == 0) {
					mAttractionFrag.applyFooter();
				} else {
					mHotelFrag.applyFooter();
				}
			}
		});

		// One tab per page. Tab selection moves the pager and page selection moves the tab, which
		// keeps the two in step.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			mActionBar.addTab(mActionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// Restores the search text so the first query and the search view use it again.
		if (savedInstanceState != null) {
			mCustomNodeName = savedInstanceState.getString("search_key");
		}

		mPoiManager = PoiManager.getInstance(this);
		// Queued ahead of the first attraction query, which therefore reads the updated database.
		mApplication.checkPoiUpdate();

		// The pager's getItem returns the fragment fields, so they must be set here before the
		// pager fills its pages.
		initFragments(savedInstanceState);

		final LocationUtil locationUtils = new LocationUtil(this, this);

		// Either coordinate being 0 counts as missing, and the last known fix is used instead.
		if (mLat != 0 && mLng != 0) {
			mLocation = new Location("gps");
			mLocation.setLatitude(mLat);
			mLocation.setLongitude(mLng);
		} else {
			mLocation = locationUtils.getLastKnownLocation();
		}
		// Runs after onCreate returns. Without a location it asks LocationUtil, and onReceive then
		// runs only the attraction query.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mLocation != null) {
					executeQueryTask(mViewPager.getCurrentItem(), true);
				} else {
					locationUtils.getLocation();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws IllegalStateException for a fragment not held by the manager, and
		// that is swallowed here.
		try {
			outState.putString("search_key", mCustomNodeName);
			if (mAttractionFrag != null) {
				this.getSupportFragmentManager().putFragment(outState, "poi_attraction", mAttractionFrag);
			}
			if (mHotelFrag != null) {
				this.getSupportFragmentManager().putFragment(outState, "poi_hotel", mHotelFrag);
			}
		} catch (IllegalStateException ex) {
			// ignored
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search view is built by hand with the Holo theme and set as the action bar's custom
		// view rather than a menu item.
		final SearchView searchView = new SearchView(new ContextThemeWrapper(getActionBar().getThemedContext(),
				android.R.style.Theme_Holo));
		searchView.setIconified(false);
		// Returning true consumes the close, so the view stays open.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				return true;
			}
		});
		// Platform search views are found by resource name so they can be restyled with the app's
		// divider and white text.
		int searchPlateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(searchPlateId);
		searchPlate.setBackgroundResource(R.drawable.divider_header_search);

		int searchTextViewId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchTextView = (TextView) searchView.findViewById(searchTextViewId);
		searchTextView.setHintTextColor(getResources().getColor(R.color.white));
		searchTextView.setTextColor(getResources().getColor(R.color.white));
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Submit only hides the keyboard, because the query already runs on each text change.
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				ActivityUtils.hideInputMethod(TripEditPlaceActivity.this, searchView);
				mFakeView.requestFocus();
				return true;
			}

			// Each keystroke stores the text and queries both lists. Identical text is skipped
			// inside executeQueryTask.
			public boolean onQueryTextChange(String newText) {
				mCustomNodeName = newText;
				executeQueryTask(mViewPager.getCurrentItem(), true);

				if (mViewPager.getCurrentItem() == 0)
					mAttractionFrag.applyFooter();
				else
					mHotelFrag.applyFooter();
				return true;
			}
		});
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(info);
		// Puts back restored text; false means no submit is fired.
		searchView.setQuery(mCustomNodeName, false);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setCustomView(searchView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances prepared in initFragments instead of creating new ones.
			if (position == 0) {
				return mAttractionFrag;
			} else if (position == 1) {
				return mHotelFrag;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				title = getString(R.string.travel_place);
				break;
			case 1:
				title = getString(R.string.hotel);
				break;
			}
			return title;
		}
	}

	void initFragments(Bundle savedInstanceState) {
		// Both adapters start with no list until the first query returns.
		mAttractionAdapter = new PoisAdapter<Attraction>(this, null, "Attraction");
		mHotelAdapter = new PoiHotelAdapter(this, null);

		if (savedInstanceState != null) {
			// Reuses fragments restored by the fragment manager so no duplicates are added.
			// Adapters and listeners are attached again below because they are not kept across
			// restore.
			mAttractionFrag = (EditTripPlaceFragment) this.getSupportFragmentManager().getFragment(savedInstanceState,
					"poi_attraction");
			mHotelFrag = (EditTripPlaceFragment) this.getSupportFragmentManager().getFragment(savedInstanceState,
					"poi_hotel");
		}
		if (mAttractionFrag == null) {
			mAttractionFrag = new EditTripPlaceFragment();
		}
		mAttractionFrag.setListAdapter(mAttractionAdapter);
		mAttractionFrag.setOnListItemClickListener(new OnFragmentListItemClickListener(mAttractionAdapter));
		mAttractionFrag.setOnFooterClickerLister(new OnFragmentFooterItemClickListener("Attraction"));

		if (mHotelFrag == null) {
			mHotelFrag = new EditTripPlaceFragment();
		}
		mHotelFrag.setListAdapter(mHotelAdapter);
		mHotelFrag.setOnListItemClickListener(new OnFragmentListItemClickListener(mHotelAdapter));
		mHotelFrag.setOnFooterClickerLister(new OnFragmentFooterItemClickListener("Hotel"));

	}

	public class OnFragmentListItemClickListener implements AdapterView.OnItemClickListener {
		ListAdapter mAdapter;

		public OnFragmentListItemClickListener(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the adapter's items are the extra footer row. With 20 items, position
			// 20 opens the create screen instead of picking a place.
			if (position >= mAdapter.getCount()) {
				Intent i = new Intent(TripEditPlaceActivity.this, TripCreateNodeActivity.class);
				i.putExtra("node_name", mCustomNodeName);
				i.putExtra("year", mYear);
				i.putExtra("month", mMonth);
				i.putExtra("day", mDay);
				i.putExtra("pick_date", mPickDate);
				if (mPhotoList != null) {
					i.putExtra("photo_list", mPhotoList);
				}
				startActivityForResult(i, REQUEST_CODE_CREATE_NODE);
			} else {
				// The picked item and its type are held for sendResult, which may run only after
				// the date dialog.
				mPoiItem = mAdapter.getItem(position);
				// The adapter instance decides the type.
				if (mAdapter == mAttractionAdapter) {
					mCurrentType = "Attraction";
				} else if (mAdapter == mHotelAdapter) {
					mCurrentType = "Hotel";
				}
				// The dialog starts on the current date and calls onDateSet, which then returns
				// the result.
				if (mPickDate) {
					DialogDatePickerFragment datePicker = new DialogDatePickerFragment();
					Bundle args = new Bundle();
					args.putString("title", getString(R.string.edit_trip_date_picker_title));
					datePicker.setArguments(args);
					datePicker.setOnDateSetListener(TripEditPlaceActivity.this);
					datePicker.update(mYear, mMonth, mDay);
					datePicker.show(getSupportFragmentManager());
				} else {
					sendResult();
				}
			}
		}

	}

	/**
	 * Extra keys of the result intent read by the caller.
	 */
	public static final String RESULT_ID = "RESULT_ID";
	public static final String RESULT_TYPE = "RESULT_TYPE";
	public static final String RESULT_NAME = "RESULT_NAME";
	public static final String RESULT_LAT = "RESULT_LAT";
	public static final String RESULT_LNG = "RESULT_LNG";
	public static final String RESULT_YEAR = "RESULT_YEAR";
	public static final String RESULT_MONTH = "RESULT_MONTH";
	public static final String RESULT_DAY = "RESULT_DAY";
	public static final String RESULT_ATTRACTION_TYPE = "RESULT_ATTRACTION_TYPE";
	public static final String RESULT_USER_ENTRY = "RESULT_USER_ENTRY";

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		sendResult();

	}

	private void sendResult() {
		// Nothing is returned or finished until a row has been picked.
		if (mPoiItem != null) {
			Intent data = new Intent();
			data.putExtra(RESULT_TYPE, mCurrentType);
			if (mPoiItem instanceof Attraction) {
				Attraction item = (Attraction) mPoiItem;
				String attractionType = ((Attraction) mPoiItem).getAttractionType();
				// An attraction with no type is reported as "sight".
				if (TextUtils.isEmpty(attractionType)) {
					attractionType = "sight";
				}
				data.putExtra(RESULT_ATTRACTION_TYPE, attractionType);
				data.putExtra(RESULT_ID, item.getId());
				data.putExtra(RESULT_NAME, item.getNameZhCn());
				data.putExtra(RESULT_LAT, item.getLat());
				data.putExtra(RESULT_LNG, item.getLng());
			} else if (mPoiItem instanceof Hotel) {
				Hotel item = (Hotel) mPoiItem;
				data.putExtra(RESULT_ID, item.getId());
				data.putExtra(RESULT_NAME, item.getNameZhCn());
				data.putExtra(RESULT_LAT, item.getLat());
				data.putExtra(RESULT_LNG, item.getLng());
			}
			// The date is added for both attractions and hotels.
			data.putExtra(RESULT_YEAR, mYear);
			data.putExtra(RESULT_MONTH, mMonth);
			data.putExtra(RESULT_DAY, mDay);
			setResult(Activity.RESULT_OK, data);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the create screen ends this screen. A cancel leaves it open.
		if (requestCode == REQUEST_CODE_CREATE_NODE && resultCode == Activity.RESULT_OK) {
			String nodeName = data.getStringExtra("node_name");
			// Missing coordinates become 0.
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			// Missing date parts fall back to this screen's date.
			int year = data.getIntExtra("year", mYear);
			int month = data.getIntExtra("month", mMonth);
			int day = data.getIntExtra("day", mDay);
			// Pager position 1 is the hotel tab, and any other position reports an attraction.
			int currentType = mViewPager.getCurrentItem();
			Intent resultData = new Intent();
			// RESULT_ID -1 (a long, as the picked places' ids) and RESULT_USER_ENTRY mark a place
			// made on the create screen rather than one taken from the lists. Its type follows the
			// tab that is open when the result returns.
			resultData.putExtra(RESULT_ID, -1L);
			resultData.putExtra(RESULT_NAME, nodeName);
			resultData.putExtra(RESULT_LAT, lat);
			resultData.putExtra(RESULT_LNG, lng);
			resultData.putExtra(RESULT_TYPE, currentType == 1 ? "Hotel" : "Attraction");
			resultData.putExtra(RESULT_USER_ENTRY, true);
			resultData.putExtra(RESULT_YEAR, year);
			resultData.putExtra(RESULT_MONTH, month);
			resultData.putExtra(RESULT_DAY, day);
			// User-made places always carry attraction type "activity", even from the hotel tab.
			resultData.putExtra(RESULT_ATTRACTION_TYPE, "activity");
			setResult(Activity.RESULT_OK, resultData);
			finish();
		}
	}

	@Override
	public void onReceive(Location location) {
		// A fix that arrives later runs only the attraction query, because searchHotel is false.
		mLocation = location;
		executeQueryTask(mViewPager.getCurrentItem(), false);
	}

	@Override
	public void onLocationServiceDisable() {
		// The loading state is still ended so both lists show even without a location.
		Toast.makeText(TripEditPlaceActivity.this, "GPS 尚未开启", Toast.LENGTH_SHORT).show();
		if (mAttractionFrag != null && mAttractionFrag.getView() != null) {
			mAttractionFrag.setListShown(true);
		}
		if (mHotelFrag != null && mHotelFrag.getView() != null) {
			mHotelFrag.setListShown(true);
		}
	}

	private void executeQueryTask(int fragPosition, boolean searchHotel) {
		// A null search text never queries. The same text as last time does nothing, so a later
		// location fix with unchanged text brings no new results.
		if (mCustomNodeName != null && !mCustomNodeName.equals(mLastQueryName)) {
			mLastQueryName = mCustomNodeName;
			double lat = 0;
			double lng = 0;
			// Without a location the query runs with 0, 0.
			if (mLocation != null) {
				lat = mLocation.getLatitude();
				lng = mLocation.getLongitude();
			}
			// A running attraction query is cancelled so it cannot overtake the newer one.
			if (mBackgroundTask != null) {
				mBackgroundTask.cancel(true);
			}
			mAttractionAdapter.setSearchKey(mCustomNodeName);
			mBackgroundTask = new QueryTask(mCustomNodeName);
			mBackgroundTask.execute(lat, lng);
			if (searchHotel) {
				// Drop a hotel search that is still running for an older query
				if (mLastQuery != null && !mLastQuery.isCancelled() && !mLastQuery.isFinished()) {
					mLastQuery.cancel(true);
				}
				mLastQuery = BradaLorClient.searchHotel(mCustomNodeName, lat, lng,
						new ResponseCallback<Hotel>(getApplicationContext()) {

							@Override
							public void onSuccess(JSONArray json, List<Hotel> response) {
								super.onSuccess(json, response);
								// The response can arrive after the fragment has left the
								// activity, so its list is touched only while the fragment is
								// added.
								if (mHotelFrag != null && mHotelFrag.isAdded()) {
									mHotelAdapter.setPois(response);
									mHotelAdapter.notifyDataSetChanged();
									mHotelFrag.setListShown(true);
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable error) {
								super.onFailure(statusCode, error);
								if (mHotelFrag != null && mHotelFrag.isAdded()) {
									// On failure the hotel list is emptied and shown rather than
									// left loading.
									mHotelAdapter.setPois(null);
									mHotelAdapter.notifyDataSetChanged();
									mHotelFrag.setListShown(true);
								}
							}
						});
			}
		}
	}

	/**
	 * Runs the database query off the main thread and sends the result to mHandler with arg1 0
	 * from doInBackground, rather than using onPostExecute, which receives null.
	 */
	class QueryTask extends AsyncTask<Object, Integer, Object[]> {

		String searchKey;

		public QueryTask(String searchKey) {
			this.searchKey = searchKey;
		}

		@Override
		protected Object[] doInBackground(Object... params) {
			// execute(lat, lng) boxed the doubles, so these casts match that call's argument
			// order.
			double lat = (Double) params[0];
			double lng = (Double) params[1];
			Message msg = mHandler.obtainMessage();
			msg.what = TYPE_UPDATE_ADAPTER;
			// Nearby attractions for the search key, at most QUERY_COUNT_PER_PAGE of them.
			msg.obj = mPoiManager.getAttractions(lat, lng, searchKey, QUERY_COUNT_PER_PAGE);
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Opens the create screen from a fragment's footer.
	 */
	public class OnFragmentFooterItemClickListener implements View.OnClickListener {

		String mType;

		public OnFragmentFooterItemClickListener(String type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			// Carries the same extras as the past-end row, so both paths reach the same
			// onActivityResult handling.
			Intent i = new Intent(TripEditPlaceActivity.this, TripCreateNodeActivity.class);
			i.putExtra("node_name", mCustomNodeName);
			i.putExtra("year", mYear);
			i.putExtra("month", mMonth);
			i.putExtra("day", mDay);
			i.putExtra("pick_date", mPickDate);
			if (mPhotoList != null) {
				i.putExtra("photo_list", mPhotoList);
			}
			startActivityForResult(i, REQUEST_CODE_CREATE_NODE);
		}

	}

	/**
	 * Search text currently held by this screen.
	 */
	public String getCurrentSearchText() {
		return mCustomNodeName;
	}
}
