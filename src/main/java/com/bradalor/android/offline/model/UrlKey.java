package com.bradalor.android.offline.model;

/**
 * The API paths a destination download fetches, the same as the screens ask BradaLorClient for, so
 * that what was downloaded is found in the cache when they are read offline.
 */
public class UrlKey {

	public static String getDestinationAllPOIUrlKey(long id, int page) {
		// The page number is part of the key, so each page of POIs is cached under its own key,
		// e.g. "...json?page=2".
		return "destinations/attractions/" + id + ".json?page=" + page;
	}

	public static String getDestinationDetailUrlKey(long id) {
		// A single POI is keyed under "attractions/", not under "destinations/".
		return "attractions/" + id + ".json";
	}

	public static String getDestinationPlanListUrlKey(long id) {
		return "destinations/plans/" + id + ".json";
	}

	public static String getDestinationPlanDetailUrlKey(long id) {
		return "plans/" + id + ".json";
	}
}
