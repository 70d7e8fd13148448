package com.bradalor.android.api.wiki;

import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bradalor.android.api.wiki.object.ObjectArrayRequest;
import com.bradalor.android.api.wiki.object.ObjectRequest;
import com.bradalor.android.model.wiki.Chest;
import com.bradalor.android.model.wiki.ExchangesObject;
import com.bradalor.android.model.wiki.WikiPageChild;

import java.util.Map;

/**
 * The wiki toolbox's requests (search, destination chest, exchange rates, translation), sent
 * through Volley on the wiki part of the app's API host (where BradaLorClient reads wiki/...).
 */
public class WikiClient {
	/**
	 * A system property can replace the base URL. It must end with a slash, because the paths are
	 * appended to it directly.
	 */
	private static final String BASE_URL = System.getProperty("bradalor.wiki", "https://travel-api.example/api/wiki/");

	private static final String PATH_SEARCH = "search/%s.json";
	private static final String PATH_CHEST = "chests/%s.json";
	private static final String PATH_EXCHANGES = "exchanges.json";
	private static final String PATH_TRANSLATION = "translate.json";

	private static RequestFactory sRequestFactory;

	/**
	 * Must be called before any request is queued. addToRequestQueue and getCache use the factory
	 * without checking it.
	 */
	public static void injectRequestFactory(RequestFactory factory) {
		sRequestFactory = factory;
	}

	/**
	 * The tag lets all requests of one kind be cancelled together through the queue.
	 */
	public static <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		sRequestFactory.getRequestQueue().add(request);
	}

	public static Cache getCache() {
		return sRequestFactory.getRequestQueue().getCache();
	}

	/**
	 * Only builds the request. The caller queues it with addToRequestQueue, as it must for the
	 * chest and exchanges requests too.
	 */
	public static ObjectArrayRequest<WikiPageChild> search(long destinationId, String query,
			ObjectArrayRequest.ObjectArrayListener<WikiPageChild> listener,
			ObjectArrayRequest.RequestErrorListener<WikiPageChild> errorListener) {
		// The query is added with appendQueryParameter so that spaces and other characters in it
		// are encoded.
		String url = Uri.parse(BASE_URL + String.format(PATH_SEARCH, destinationId)).buildUpon()
				.appendQueryParameter("q", query).build().toString();
		return new ObjectArrayRequest<WikiPageChild>(url, listener, errorListener, WikiPageChild.class);
	}

	public static ObjectRequest<Chest> getDestinationChestRequest(long destinationId, Response.Listener<Chest> listener,
			ObjectRequest.RequestErrorListener<Chest> errorListener) {
		return new ObjectRequest<Chest>(BASE_URL + String.format(PATH_CHEST, destinationId), null,
				listener, errorListener, Chest.class);
	}

	public static ObjectArrayRequest<ExchangesObject> getCurrencyExchanges(
			ObjectArrayRequest.ObjectArrayListener<ExchangesObject> listener,
			ObjectArrayRequest.RequestErrorListener<ExchangesObject> errorListener) {
		return new ObjectArrayRequest<ExchangesObject>(BASE_URL + PATH_EXCHANGES, listener, errorListener,
				ExchangesObject.class);
	}

	/**
	 * Translates src from one language code to another ("auto" detects the source); the answer
	 * is the translation JSON that ResponseJsonParser.parseBaiduResult reads.
	 */
	public static void getTranslationResult(String src, String from, String to, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		String url = Uri.parse(BASE_URL + PATH_TRANSLATION).buildUpon().appendQueryParameter("q", src)
				.appendQueryParameter("from", from).appendQueryParameter("to", to).build().toString();
		StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				return RequestHeaderUtils.getHeaders();
			}
		};
		// A translation answer is never served from Volley's cache.
		request.setShouldCache(false);
		addToRequestQueue(request, "translation");
	}
}
