package com.bradalor.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradalor.android.model.TripHelper;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
	private static final String WEB_ICON_DIR = "file:///android_asset/map/";
	private static final double TILE_SIZE = 256;
	private static final float MAX_ZOOM = 21;

	/**
	 * The native marker icon of a place: the icon of its type, as the trip lists show it.
	 */
	public static int getMapMarkerIconRes(String type, String attractionType, boolean userEntry) {
		return TripHelper.getNodeTypeIconRes64(type, attractionType, userEntry);
	}

	/**
	 * The web map's green marker of a place, named after its type (custom for user entries).
	 */
	public static String getMapGreenMarkerWebIconPath(String type, String attractionType, boolean userEntry) {
		// Attractions use their attraction type when given; a null type becomes "null". Example:
		// "Hotel" gives "green_hotel.png".
		String name = userEntry ? "custom" : ("Attraction".equalsIgnoreCase(type) && attractionType != null ? attractionType : String.valueOf(type));
		return WEB_ICON_DIR + "green_" + name.toLowerCase() + ".png";
	}

	/**
	 * The web map's numbered marker.
	 */
	public static String getWebMarker(String text) {
		// The text goes into the file name as it is, e.g. "3" gives "red_3.png".
		return WEB_ICON_DIR + "red_" + text + ".png";
	}

	/**
	 * The marker drawable with the text written across its middle, e.g. a stop's number.
	 */
	public static Bitmap getBitMapMarker(Resources res, int drawableRes, String text) {
		// Resource bitmaps are immutable, so a mutable copy is taken for the canvas to draw on.
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableRes).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(bitmap.getHeight() / 2f);
		// ascent is negative, so this baseline puts the middle of the glyphs at the middle of the
		// bitmap.
		canvas.drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		return bitmap;
	}

	/**
	 * The highest zoom level (Web Mercator, 256-pixel tiles) at which the bounds fit in width x height pixels.
	 */
	public static float getZoomLevelInSizeFromLatLngBunds(int width, int height, LatLngBounds bounds) {
		// The longitude span as a share of the whole world; a zero or negative span makes
		// zoomToFit give MAX_ZOOM.
		double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		// Mercator y covers 2π over the whole map, so this is the latitude span's share of the map
		// height.
		double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		// The tighter axis decides. Example: 512 pixels across and a quarter of the world give
		// log2(512 / 256 / 0.25) = 3.
		double zoom = Math.min(zoomToFit(width, lngFraction), zoomToFit(height, latFraction));
		return (float) Math.max(0, Math.min(MAX_ZOOM, zoom));
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		// Mercator y in radians of map height, 0 at the equator and growing without bound toward
		// the poles.
		return Math.log((1 + sin) / (1 - sin)) / 2;
	}

	private static double zoomToFit(double pixels, double fraction) {
		// A span of zero or less puts no limit on the zoom.
		return fraction <= 0 ? MAX_ZOOM : Math.log(pixels / TILE_SIZE / fraction) / Math.log(2);
	}
}
