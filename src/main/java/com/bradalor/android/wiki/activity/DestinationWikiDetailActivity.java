package com.bradalor.android.wiki.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.model.wiki.WikiPage;
import com.bradalor.android.wiki.fragment.DestinationWikiDetailFragment;
import com.bradalor.android.wiki.fragment.DestinationWikiDetailFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Pages through every wiki page of the destination, in the index's order, one
 * DestinationWikiDetailFragment a page. The page shown is saved as where to continue reading.
 */
@EActivity(R.layout.act_destination_wiki_detail)
public class DestinationWikiDetailActivity extends BaseBackActivity {

	@Extra
	String destinationName;
	@Extra
	int currentPage;
	@Extra
	String waterMark;
	@Extra
	long destinationID;

	@ViewById(R.id.pager)
	ViewPager mPager;

	List<WikiPage> mPages = new ArrayList<WikiPage>();
	FragmentStatePagerAdapter mAdapter;
	DestinationWikiDetailFragment mCurrentFragment;

	@AfterViews
	void init() {
		// Pages come from the shared list the index filled; null wikis and null page lists are
		// skipped. An empty list leaves the pager without pages.
		for (DestinationWiki wiki : WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems()) {
			if (wiki != null && wiki.getPages() != null) {
				mPages.addAll(wiki.getPages());
			}
		}
		// A state pager adapter drops off-screen fragments, so getItem must rebuild a page from
		// mPages alone.
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				WikiPage page = mPages.get(position);
				return DestinationWikiDetailFragment_.builder().wikiPageChildren(page.getChildren())
						.waterMark(waterMark).title(page.getTitle()).build();
			}

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// Remembers the fragment now shown, for the menu's bookmark item.
				mCurrentFragment = (DestinationWikiDetailFragment) object;
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Indices out of range are ignored, and 0 is already the pager's start.
		if (currentPage > 0 && currentPage < mPages.size()) {
			mPager.setCurrentItem(currentPage, false);
		}
		// setCurrentItem is skipped for page 0, so the title and the saved position are set here
		// as well.
		showPage(mPager.getCurrentItem());
	}

	void showPage(int position) {
		// Guards the empty pager, whose current item is still 0.
		if (position >= mPages.size()) {
			return;
		}
		getActionBar().setTitle(mPages.get(position).getTitle());
		// The index and title saved per destination are where reading resumes.
		SharedPreferencesManager.getInstance().setWikiPageIndexByID(destinationID, position);
		SharedPreferencesManager.getInstance().setWikiHistoryTextByID(destinationID, mPages.get(position).getTitle());
		// The bookmark item's visibility depends on the new page's fragment.
		invalidateOptionsMenu();
	}

	DestinationWikiDetailFragment currentFragment() {
		// Null until the fragment's view exists, so callers never act on a fragment without views.
		return mCurrentFragment == null || mCurrentFragment.getView() == null ? null : mCurrentFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wiki_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		DestinationWikiDetailFragment fragment = currentFragment();
		menu.findItem(R.id.menu_wiki_detail_bookmark_nav).setVisible(fragment != null && !fragment.isAllCollapsed());
		return super.onPrepareOptionsMenu(menu);
	}

	@OptionsItem(R.id.menu_wiki_detail_bookmark_nav)
	void onCollapseClicked() {
		DestinationWikiDetailFragment fragment = currentFragment();
		if (fragment != null) {
			fragment.onFloatClick();
		}
		// The collapse state may have changed, so the bookmark item is recomputed.
		invalidateOptionsMenu();
	}

	@OptionsItem(R.id.menu_destination_wiki_search)
	void onSearchClicked() {
		WikiSearchActivity_.intent(this).destinationId(destinationID).waterMark(waterMark).start();
	}
}
