/*
 * Builds relative API paths for trips, destinations, articles and wiki pages, and fetches them
 * through one shared synchronous HTTP client; every API call goes through get. When the download
 * service is connected, get looks up a cached body keyed by owner and hashed URL, and sends its
 * ETag as If-None-Match. It stores each fresh response with its ETag, and when the server answers
 * 304 it replays the stored body to the caller as a 200. When the service is not connected,
 * requests go straight to the caller's handler with no caching. init should run before requests so
 * the user agent is set.
 */
package com.bradalor.android.offline.download.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bradalor.android.api.callback.BradaLorHttpHandler;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.CategoryFilter;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationAttractionTrip;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationPOI;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPhoto;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationTips;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.core.FileGenerator;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.utils.PhoneAnalyser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ApiDownloadClient {
	/**
	 * Path templates are relative to BASE_URL; for example PATH_DESTINATION with "trips" and "123"
	 * gives "destinations/trips/123.json".
	 */
	private static final String PATH_DESTINATION = "destinations/%s/%s.json";
	private static final String PATH_DESTINATIONS = "destinations/%s.json";
	private static final String PATH_TRIPS = "trips/%s.json";
	private static final String PATH_ROOT = "%s.json";
	private static final String PATH_ALBUMS = "albums/%s.json";
	private static final String PATH_ARTICLE = "articles/%s.json";
	private static final String WIKI = "wiki/%s.json";

	private static final int NotModifiedStatusCode = 304;

	/**
	 * The bradalor.api system property can replace this base. Relative paths are appended with no
	 * separator, so the base must end in a slash.
	 */
	private static final String BASE_URL = System.getProperty("bradalor.api", "https://bradalor.com/api/");

	/**
	 * Every API request in this class shares this client and its default headers. SyncHttpClient
	 * runs each request on the calling thread, so callbacks fire before get returns.
	 */
	private static SyncHttpClient sClient = new SyncHttpClient();
	static {
		// The timeout is 30000 ms.
		sClient.setTimeout(30000);
	}

	public static void init(Context context) {
		// The user agent has the form appVersion;deviceVersion;androidVersion;3.0. Requests sent
		// before init use the client's default agent.
		sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";" + "3.0");
	}

	public static SyncHttpClient getClient() {
		return sClient;
	}

	public static RequestHandle getTrip(long ownerID, String tripId, ResponseCallback<Trip> callback) {
		return get(true, ownerID, String.format(PATH_TRIPS, tripId), null, new BradaLorHttpHandler<Trip>(callback){});
	}

	public static RequestHandle getFeaturedTrips(long ownerID, int page, ResponseCallback<Trip> callback) {
		RequestParams params = null;
		// A page of 0 or below sends no page parameter, which leaves the choice of page to the
		// server.
		if(page > 0){
			params = new RequestParams("page", page + "");
		}
		return get(true, ownerID, String.format(PATH_TRIPS, "featured"), params, new BradaLorHttpHandler<Trip>(callback){});
	}

	public static RequestHandle getTripsInTopic(long ownerID, int page, String topicId, ResponseCallback<Trip> callback) {
		RequestParams params = null;
		if(page > 0){
			params = new RequestParams("page", page + "");
		}
		return get(true, ownerID, String.format(PATH_ALBUMS, topicId), params, new BradaLorHttpHandler<Trip>(callback){});
	}
	
	
	

	public static RequestHandle getDestinationCategoryFilter(long ownerID, ResponseCallback<CategoryFilter> callback) {
		return get(true, ownerID, String.format(PATH_DESTINATIONS, "list"), null,
				new BradaLorHttpHandler<CategoryFilter>(callback){});
	}

	public static RequestHandle getDestinationTrips(long ownerID, String destinationId, int page, String order, ResponseCallback<Trip> callback) {
		// The page is clamped to at least 1, so page 0 is sent as page=1. Unlike the featured
		// list, this request always carries a page.
		page = Math.max(page, 1);
		RequestParams params = new RequestParams("page", page + "");
		params.put("order", order);
		return get(true, ownerID, String.format(PATH_DESTINATION, "trips", destinationId), params, new BradaLorHttpHandler<Trip>(callback){});
	}



	public static RequestHandle getDestinations(long ownerID, ResponseCallback<DestinationCategory> callback){
		return get(true, ownerID, String.format(PATH_ROOT, "destinations"), null,
				new BradaLorHttpHandler<DestinationCategory>(callback){});
	}

	public static RequestHandle getDestinationCountry(long ownerID, ResponseCallback<Destination> callback, String url) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<Destination>(callback){});
	}

	public static RequestHandle getDestinationAlbumsList(long ownerID, ResponseCallback<Destination> callback, String url) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<Destination>(callback){});
	}

	public static RequestHandle getDestinationPOIList(long ownerID, ResponseCallback<DestinationPOI> callback, String url) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<DestinationPOI>(callback){});
	}

	public static RequestHandle getDestinationAbumPOILocation(long ownerID, ResponseCallback<DestinationPOIItem> callback, String url) {
		return get(false, ownerID, url, null, new BradaLorHttpHandler<DestinationPOIItem>(callback){});
	}

	public static RequestHandle getDestinationAllPOI(long ownerID, ResponseCallback<DestinationPOIItem> callback, String url , RequestParams params) {
		return get(false, ownerID, url, params, new BradaLorHttpHandler<DestinationPOIItem>(callback){});
	}

	public static RequestHandle getDestinationDetail(long ownerID, String url, ResponseCallback<DestinationDetail> callback) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<DestinationDetail>(callback){});
	}

	public static RequestHandle getDestinationPlanList(long ownerID, ResponseCallback<DestinationPlan> callback, String url) {
		return get(false, ownerID, url, null,
				new BradaLorHttpHandler<DestinationPlan>(callback){});
	}

	public static RequestHandle getDestinationPlanList(long ownerID, ResponseCallback<DestinationPlan> callback, String url, int page) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		return get(false, ownerID, url, params, new BradaLorHttpHandler<DestinationPlan>(callback){});
	}

	public static RequestHandle getDestinationPlanDetail(long ownerID, ResponseCallback<DestinationPlan> callback, String url) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<DestinationPlan>(callback){});
	}

	public static RequestHandle getDestinationPhotos(long ownerID, ResponseCallback<DestinationPhoto> callback, String url) {
		return get(true, ownerID, url, null, new BradaLorHttpHandler<DestinationPhoto>(callback){});
	}

	public static RequestHandle getDestinationTrips(long ownerID, ResponseCallback<DestinationAttractionTrip> callback, String url) {
		return get(true, ownerID, url, null,
				new BradaLorHttpHandler<DestinationAttractionTrip>(callback){});
	}

	public static RequestHandle getDestinationArticles(long ownerID, long destinationId, int page, ResponseCallback<DestinationArticle> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		// A non-positive id leaves out the destination filter, so the request carries only the
		// page.
		if (destinationId > 0) {
			params.put("destination_id", String.valueOf(destinationId));
		}
		return get(false, ownerID, String.format(PATH_ROOT, "articles"), params, new BradaLorHttpHandler<DestinationArticle>(responseHandler){});
	}

	public static RequestHandle getArticle(long ownerID, long articleId, ResponseCallback<DestinationArticle> responseHandler) {
		return get(true, ownerID, String.format(PATH_ARTICLE, articleId), null, new BradaLorHttpHandler<DestinationArticle>(responseHandler){});
	}

	public static RequestHandle getDestinationTips(long ownerID, ResponseCallback<DestinationTips> callback, String url) {
		return get(true, ownerID, url, null,
				new BradaLorHttpHandler<DestinationTips>(callback){});
	}

	public static RequestHandle getDestinationWiki(long ownerID, ResponseCallback<DestinationWiki> callback, long destinationId) {
		// Destination 42 gives "wiki/destinations/42.json".
		return get(true, ownerID, String.format(WIKI, "destinations/" + destinationId), null,
				new BradaLorHttpHandler<DestinationWiki>(callback){});
	}

	/**
	 * Returns the handle of a request that has already finished, because the client is
	 * synchronous. responseHandler receives either the live response or, on a 304, the cached body
	 * together with its own request headers.
	 */
	public static RequestHandle get(final boolean useCache, final long ownerID,  String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// Params are folded into the URL as a query string and not sent separately, so the cache
		// key covers them; for example "trips/featured.json" with page 2 becomes
		// "trips/featured.json?page=2".
		if (params != null) {
			sb.append("?").append(params.toString());
		}
		url = sb.toString();
		// This is the hashed key for the full relative URL including its query. Together with
		// ownerID it identifies one CacheObject entry.
		final String cacheableurl = FileGenerator.getDefaultFileNameGenerator().generate(url);
		Log.d("RequestHandle", sb.toString() + "----->" + useCache);
		// Resets the conditional header on the shared client, so an ETag set by an earlier call is
		// not sent when this URL has no cache entry.
		sClient.addHeader("If-None-Match", null);
		// Caching works only through the connected download service's database. Without that
		// connection the request skips caching entirely.
		if(CYJDownloadAgent.getInstance().checkServiceConnectedState()) {
			final CacheObject cacheObject = CYJDownloadAgent.getInstance().getBinderInternalCore().getRequestUrlCacheDB().getCacheObject(ownerID, cacheableurl, true);
			if(cacheObject != null) {
				sClient.addHeader("If-None-Match", cacheObject.getRequestETag());
			}
			return sClient.get(getAbsoluteUrl(url), null, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// When a 304 arrives here as a failure status, the cached body is replayed as
					// a 200. If there is no cached entry, responseHandler gets no callback at all.
					if (statusCode == NotModifiedStatusCode) {
						if(cacheObject != null){
							responseHandler.onSuccess(HttpStatus.SC_OK, responseHandler.getRequestHeaders(), cacheObject.getContent_info().getBytes());
						}
					} else {
						responseHandler.onFailure(statusCode, responseHandler.getRequestHeaders(), responseBody, error);
					}
				}

				@SuppressLint("DefaultLocale")
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
					// A fresh body replaces the cached entry, together with its new ETag, before
					// it is passed on to the caller.
					if(statusCode != NotModifiedStatusCode){

						String Etag = null;
						// find the ETag header of the response
						for (Header header : headers) {
							String line = header.toString();
							// Header.toString gives "Name: value", so this matches on the header
							// name at the start of the line.
							if(line.length()>0 && line.startsWith("ETag")) {
								Etag = line;
								break;
							}
						}

						if (Etag != null) {
							// Only the text after the colon is kept, and only when there is
							// exactly one colon. Otherwise the whole header line is stored as the
							// ETag.
							String[] values = Etag.split(":");
							if(values.length == 2) {
								Etag = values[1].toString();
							}
						}
						// When the response has no ETag header, the entry is stored with a null
						// ETag.
						CacheObject _cObject = new CacheObject();
						_cObject.setUrl_key(cacheableurl);
						_cObject.setOwner_id(ownerID);
						_cObject.setContent_info(new String(responseBody));
						_cObject.setRequestETag(Etag);
						// The entry is stored before the caller is notified, so a callback that
						// repeats the same request finds the new entry.
						RequestUrlCacheDB.getInstance().insertCacheObject(_cObject);
						responseHandler.onSuccess(statusCode, headers, responseBody);
					}else {
						// This is the same replay as in the failure branch, here for a 304
						// reported as a success.
						if(cacheObject != null){
							responseHandler.onSuccess(HttpStatus.SC_OK, responseHandler.getRequestHeaders(), cacheObject.getContent_info().getBytes());
						}
					}
				}
			});
		}else {
			// Because the service is not connected, the caller's handler gets the raw response and
			// the cache is neither read nor written.
			return sClient.get(getAbsoluteUrl(url), null, responseHandler);
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	/**
	 * Takes an absolute URL and skips BASE_URL, ETag handling and the cache; the file handler
	 * receives the body.
	 */
	public static RequestHandle downloadPhoto(String url, FileAsyncHttpResponseHandler callback) {
		return sClient.get(url, callback);
	}
}
