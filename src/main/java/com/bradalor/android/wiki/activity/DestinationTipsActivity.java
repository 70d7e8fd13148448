package com.bradalor.android.wiki.activity;

import android.view.Menu;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.model.Destination;
import com.bradalor.android.wiki.fragment.DestinationWikiFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

/**
 * A destination's wiki: the index of its pages (DestinationWikiFragment), with a search.
 */
@EActivity(R.layout.act_destination_wiki)
public class DestinationTipsActivity extends BaseBackActivity {

	@Extra("destination")
	Destination destination;

	String waterMark;

	@AfterViews
	void init() {
		getActionBar().setTitle(destination.getNameZhCn());
		// The same watermark goes to the index fragment and to the search, formatted with the
		// destination's name.
		waterMark = getString(R.string.wiki_watermark, destination.getNameZhCn());
		// After recreation the fragment manager restores the fragment already in the container;
		// adding another would stack two.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, DestinationWikiFragment_.builder()
							.destinationId(destination.getId())
							.destinationName(destination.getNameZhCn())
							.waterMark(waterMark).build())
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_destination_wiki, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.menu_destination_wiki_search)
	void onSearchClicked() {
		WikiSearchActivity_.intent(this).destinationId(destination.getId()).waterMark(waterMark).start();
	}
}
