/*
 * Builds Volley requests whose responses are parsed by Gson into an instance of a given class,
 * sending any parameter map as a URL-encoded form body. The short constructor chooses GET when
 * there is no map and POST otherwise, and headers come from RequestHeaderUtils. Each
 * RequestErrorListener is bound to its request in the constructor, so that when a GET fails it can
 * replay that request's cached body before calling the subclass hook. A network-error toast is
 * shown only when no cached data was replayed.
 */
package com.bradalor.android.api.wiki.object;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradalor.android.R;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.wiki.RequestHeaderUtils;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.utils.LogUtils;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ObjectRequest<T> extends JsonRequest<T>{
	private static final String TAG = "HttpHandler";
	Map<String, String> params;
	Class<T> entityClass;
	/**
	 * The string passed to the superclass is only the map's toString(); the bytes actually sent
	 * come from the getBody override. Binding the listener here is what lets it reach the
	 * request's method, cache entry and entity class later.
	 */
	public ObjectRequest(int method, String url , Map<String, String> jsonRequest, Response.Listener<T> listener,
						 RequestErrorListener<T> errorListener, Class<T> clz){
		super(method, url, jsonRequest==null? null:jsonRequest.toString(), listener, errorListener);
		if(errorListener!=null)
			errorListener.setRequest(this);
		params = jsonRequest;
		entityClass = clz;
	}

    public ObjectRequest(String url , Map<String, String> jsonRequest, Response.Listener<T> listener,
                         RequestErrorListener<T> errorListener, Class<T> clz) {
        // A non-empty map gives a POST with a form body. An empty map also gives a POST, but
        // getBody returns null for it, so that POST has no body.
        this(jsonRequest==null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener, clz);
    }

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// The charset comes from the response's Content-Type header and falls back to the
			// JsonRequest default.
			String json = new String(
					response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			result = Response.success(
					GsonHelper.jsonToType(json, entityClass),
					HttpHeaderParser.parseCacheHeaders(response));
		}catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			LogUtils.w(TAG, "parseNetworkResponse JsonSyntaxException");
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public byte[] getBody() {
		try {
			Map<String, String> params = getParams();
			// Null or empty params give a null body. An AuthFailureError from getParams is printed
			// and also yields null.
			if (params != null && params.size() > 0) {
				return encodeParameters(params, getParamsEncoding());
			}
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		return null;

	}

	protected byte[]  encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			// Example: {"q":"a b"} becomes "q=a+b&"; every pair, including the last, is followed
			// by '&'.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		}
	}

	@Override
	protected String getParamsEncoding() {
	    return "UTF-8";
	}

	@Override
	public String getBodyContentType() {
	    // Must stay in step with getParamsEncoding so the server decodes the body with the same
	    // charset that encoded it.
	    return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaderUtils.getHeaders();
	}
	
	public Class<T> getEntityClass(){
		return entityClass;
	}

	public static abstract class RequestErrorListener<T> implements Response.ErrorListener{
		ObjectRequest<T> mRequest;
		public void setRequest(ObjectRequest<T> request){
			mRequest = request;
		}
		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean cacheDelivered = false;
			if(mRequest!=null && mRequest.getMethod()==Request.Method.GET){//GET请求，使用缓存
				Cache.Entry cache = mRequest.getCacheEntry();
				if(cache!=null){
					try {
						// Cached bytes are always decoded as UTF-8, parsed into the request's
						// entity class and passed to the normal success listener.
						String data = new String(cache.data, "UTF-8");
						mRequest.deliverResponse(GsonHelper.jsonToType(data,mRequest.entityClass));
						cacheDelivered = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			onRequestError(error,cacheDelivered);
			if(!cacheDelivered)
				Toast.makeText(BradaLorApplication.getInstance(), R.string.network_error, Toast.LENGTH_LONG).show();
		}

		/**
		 * Receives the original error plus whether a cached result was already delivered to the
		 * success listener.
		 */
		public abstract void onRequestError(VolleyError error,boolean cacheDelivered);
	}
}
