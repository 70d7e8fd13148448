package com.bradalor.android.api.callback;

import com.bradalor.android.api.GsonHelper;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Parses an API answer into the T its anonymous subclass names (new BradaLorHttpHandler<Trip>(cb) {}):
 * an object into T, an array into a list of T, and hands it to the callback. An answer that is no
 * JSON or does not fit T reaches onFailure.
 */
public abstract class BradaLorHttpHandler<T> extends JsonHttpResponseHandler {
	private ResponseCallback<T> mCallback;
	private Class<T> mEntityClass;

	@SuppressWarnings("unchecked")
	public BradaLorHttpHandler(ResponseCallback<T> callback) {
		mCallback = callback;
		// T is read from the generic superclass, so the handler must be an anonymous subclass with
		// a concrete T. A raw subclass, or a T that is itself a type variable, makes this cast
		// throw.
		mEntityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// With no callback, the answer is neither parsed nor reported.
		if (mCallback == null) {
			return;
		}
		T entity;
		try {
			// A null body gives onSuccess a null entity rather than a failure.
			entity = response == null ? null : GsonHelper.jsonToType(response.toString(), mEntityClass);
		} catch (JsonSyntaxException e) {
			mCallback.onFailure(statusCode, e);
			return;
		}
		// The callback gets both the raw JSON and the parsed entity.
		mCallback.onSuccess(response, entity);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		if (mCallback == null) {
			return;
		}
		List<T> list;
		try {
			// An element that does not fit T throws JsonSyntaxException. Reading an element out of
			// the array can throw JSONException.
			list = GsonHelper.jsonArrayToTypeList(response, mEntityClass);
		} catch (JsonSyntaxException e) {
			mCallback.onFailure(statusCode, e);
			return;
		} catch (JSONException e) {
			mCallback.onFailure(statusCode, e);
			return;
		}
		// The list keeps the order of the JSON array.
		mCallback.onSuccess(response, list);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, throwable);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, throwable);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, throwable);
		}
	}
}
