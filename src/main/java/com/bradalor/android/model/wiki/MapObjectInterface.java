package com.bradalor.android.model.wiki;

/**
 * A place that can stand on the wiki map: coordinates are strings as the wiki sends them.
 */
public interface MapObjectInterface {

	long getId();

	/**
	 * Coordinates are text; a caller must parse them before use.
	 */
	String getLat();

	String getLng();

	String getName();
}
