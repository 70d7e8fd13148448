package com.bradalor.android.api.wiki.object;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.wiki.RequestHeaderUtils;
import com.bradalor.android.utils.LogUtils;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * Volley GET whose JSON array answer is parsed into a list of entityClass through GsonHelper; the
 * array sibling of ObjectRequest.
 */
public class ObjectArrayRequest<T> extends JsonRequest<List<T>> {
	private static final String TAG = "HttpHandler";
	Class<T> entityClass;

	public ObjectArrayRequest(String url, ObjectArrayListener<T> listener, RequestErrorListener<T> errorListener,
			Class<T> clz) {
		super(Method.GET, url, null, listener, errorListener);
		if (errorListener != null)
			errorListener.setRequest(this);
		entityClass = clz;
	}

	@Override
	protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(parse(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			LogUtils.w(TAG, "parseNetworkResponse JSONException");
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			LogUtils.w(TAG, "parseNetworkResponse JsonSyntaxException");
			return Response.error(new ParseError(je));
		}
	}

	List<T> parse(String json) throws JSONException {
		return GsonHelper.jsonArrayToTypeList(new JSONArray(json), entityClass);
	}

	@Override
	public Map<String, String> getHeaders() {
		return RequestHeaderUtils.getHeaders();
	}

	public interface ObjectArrayListener<T> extends Response.Listener<List<T>> {
	}

	/**
	 * On a failed request that has a cached answer, delivers the cached list to the listener
	 * before reporting the error.
	 */
	public static abstract class RequestErrorListener<T> implements Response.ErrorListener {
		ObjectArrayRequest<T> mRequest;

		public void setRequest(ObjectArrayRequest<T> request) {
			mRequest = request;
		}

		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean cacheDelivered = false;
			if (mRequest != null && mRequest.getMethod() == Request.Method.GET) {
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						mRequest.deliverResponse(mRequest.parse(new String(cache.data, "UTF-8")));
						cacheDelivered = true;
					} catch (UnsupportedEncodingException e) {
					} catch (JSONException e) {
					} catch (JsonSyntaxException e) {
					}
				}
			}
			onRequestError(error, cacheDelivered);
		}

		public abstract void onRequestError(VolleyError error, boolean cacheDelivered);
	}
}
