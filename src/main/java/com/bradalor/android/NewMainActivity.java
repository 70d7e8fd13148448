package com.bradalor.android;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationCountryActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.fragment.DestinationCategoryFragment;
import com.bradalor.android.frag.ArticleListFragment;
import com.bradalor.android.frag.FeaturedFragment;
import com.bradalor.android.frag.MainFeaturedFragment;
import com.bradalor.android.frag.MessageFragment;
import com.bradalor.android.frag.MyFavoriteFragment;
import com.bradalor.android.frag.MyLikesFragment;
import com.bradalor.android.frag.MyOfflineDestinationsFragment;
import com.bradalor.android.frag.MyOfflineTripsFragment;
import com.bradalor.android.frag.NotificationsFragment;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.wiki.fragment.DestinationChestFragment_;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: action-bar tabs over a ViewPager, hosting the pages that have no other host.
 * It also opens the page a push click names in "sub_page_type".
 */
public class NewMainActivity extends FragmentActivity implements ActionBar.TabListener,
		ArticleListFragment.OnNewArticleListener, DestinationCategoryFragment.OnNewDestinationListener,
		ISimpleDialogListener {

	ViewPager mViewPager;
	ActionBar mActionBar;
	final List<Fragment> mFragments = new ArrayList<Fragment>();
	final List<CharSequence> mTitles = new ArrayList<CharSequence>();
	NotificationsFragment mNotificationsFragment;
	MessageFragment mMessageFragment;
	MyFavoriteFragment mMyFavoriteFragment;
	MyLikesFragment mMyLikesFragment;
	static final int REQUEST_CODE_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		addTab(new MainFeaturedFragment(), R.string.main_tab_home);
		addTab(newFeaturedFragment(FeaturedFragment.TYPE_TOPIC), R.string.main_tab_topics);
		addTab(new ArticleListFragment(), R.string.main_tab_articles);
		addTab(new DestinationCategoryFragment(), R.string.main_tab_destinations);
		addTab(mNotificationsFragment = new NotificationsFragment(), R.string.main_tab_notifications);
		addTab(mMessageFragment = new MessageFragment(), R.string.main_tab_messages);
		addTab(mMyFavoriteFragment = new MyFavoriteFragment(), R.string.main_tab_favorites);
		addTab(mMyLikesFragment = new MyLikesFragment(), R.string.main_tab_likes);
		addTab(new MyOfflineTripsFragment(), R.string.main_tab_offline_trips);
		addTab(new MyOfflineDestinationsFragment(), R.string.main_tab_offline_destinations);
		addTab(new DestinationChestFragment_(), R.string.main_tab_chest);

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		// Every page keeps its view: NotificationsFragment's layout holds a <fragment>, which can't be inflated twice.
		mViewPager.setOffscreenPageLimit(mFragments.size());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mActionBar.setSelectedNavigationItem(position);
			}
		});
		for (CharSequence title : mTitles) {
			mActionBar.addTab(mActionBar.newTab().setText(title).setTabListener(this));
		}

		BradaLorApplication application = BradaLorApplication.getInstance();
		application.checkNotifications();
		if (BradaLorApplication.getCurrentUser() != null) {
			application.refreshUserInfo();
		}
		CYJDownloadAgent.getInstance().initDownload(this);
		openSubPage(getIntent());
	}

	void addTab(Fragment fragment, int titleRes) {
		// After a restore the pager's fragment manager already holds this page; use that one.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + mFragments.size());
		if (restored != null) {
			fragment = restored;
			if (fragment instanceof NotificationsFragment) {
				mNotificationsFragment = (NotificationsFragment) fragment;
			} else if (fragment instanceof MessageFragment) {
				mMessageFragment = (MessageFragment) fragment;
			} else if (fragment instanceof MyFavoriteFragment) {
				mMyFavoriteFragment = (MyFavoriteFragment) fragment;
			} else if (fragment instanceof MyLikesFragment) {
				mMyLikesFragment = (MyLikesFragment) fragment;
			}
		}
		mFragments.add(fragment);
		mTitles.add(getString(titleRes));
	}

	static FeaturedFragment newFeaturedFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		FeaturedFragment fragment = new FeaturedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/** The articles tab tells of new articles in its title. */
	@Override
	public void onNewArticle(boolean hasNewFlag) {
		for (int i = 0; i < mFragments.size(); i++) {
			if (mFragments.get(i) instanceof ArticleListFragment) {
				mActionBar.getTabAt(i).setText(hasNewFlag ? R.string.main_tab_articles_new : R.string.main_tab_articles);
			}
		}
	}

	/** The destinations tab tells of new destinations in its title. */
	@Override
	public void onNewDestinatioin(boolean isNew) {
		for (int i = 0; i < mFragments.size(); i++) {
			if (mFragments.get(i) instanceof DestinationCategoryFragment) {
				mActionBar.getTabAt(i).setText(isNew ? R.string.main_tab_destinations_new : R.string.main_tab_destinations);
			}
		}
	}

	/** The offline tabs' delete dialogs (100: a trip, 101: a destination) delete the task they named. */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 100 || requestCode == 101) {
			CYJDownloadAgent.getInstance().deleteDownloadTask(CYJDownloadAgent.getInstance().getDeleteID());
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openSubPage(intent);
	}

	/** Shows or starts the page a push click names; its extras go on to that page. */
	void openSubPage(Intent intent) {
		String type = intent.getStringExtra("sub_page_type");
		if (type == null) {
			return;
		}
		Class<?> page = null;
		if ("Notification".equals(type)) {
			mViewPager.setCurrentItem(mFragments.indexOf(mNotificationsFragment));
		} else if ("PrivateMessage".equals(type)) {
			mViewPager.setCurrentItem(mFragments.indexOf(mMessageFragment));
		} else if ("Trip".equals(type)) {
			page = TripVerticalTrainFlowActivity.class;
		} else if ("Article".equals(type)) {
			page = ArticleActivity.class;
		} else if ("Destination".equals(type)) {
			page = DestinationCountryActivity.class;
		} else if ("Attraction".equals(type)) {
			page = POIDetailActivity.class;
		}
		if (page != null) {
			startActivity(new Intent(intent).setClass(this, page).setFlags(0));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
		tab.setText(mTitles.get(tab.getPosition()));
		Fragment fragment = mFragments.get(tab.getPosition());
		if (fragment == mNotificationsFragment) {
			// Showing the notifications counts as reading them.
			BradaLorApplication.getInstance().getPreferences().edit()
					.putInt(getString(R.string.pref_int_unread_nofication_count), 0).commit();
		} else if (fragment == mMyFavoriteFragment || fragment == mMyLikesFragment) {
			BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN);
		}
	}

	/** A sign-in that the favorites or likes tab asked for loads that tab's list. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			if (mFragments.get(mViewPager.getCurrentItem()) == mMyFavoriteFragment) {
				mMyFavoriteFragment.getPullToRefreshListView().setRefreshing();
			} else {
				mMyLikesFragment.getPullToRefreshGridView().setRefreshing();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press that closes the notifications' reply box goes no further.
		if (mNotificationsFragment.getView() != null && mNotificationsFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mNotificationsFragment.getView() != null && mNotificationsFragment.dispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	class SectionsPagerAdapter extends FragmentPagerAdapter {

		SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
	}
}
