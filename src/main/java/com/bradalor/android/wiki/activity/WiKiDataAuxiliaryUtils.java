package com.bradalor.android.wiki.activity;

import com.bradalor.android.model.wiki.DestinationWiki;

import java.util.ArrayList;
import java.util.List;

/**
 * The wiki categories of the destination last shown, shared by its index and its detail pages.
 */
public enum WiKiDataAuxiliaryUtils {
	INSTANCE;

	/**
	 * One list for the app's lifetime; callers fill and clear it in place, never replacing it.
	 */
	private final List<DestinationWiki> wikiOriginItems = new ArrayList<DestinationWiki>();

	public List<DestinationWiki> getWikiOriginItems() {
		return wikiOriginItems;
	}
}
