/*
 * Builds and sends the app's HTTP requests through two shared loopj AsyncHttpClient instances, and
 * adds a cache layer on some GET responses. Most endpoint methods fill a RequestParams, format a
 * relative path from the PATH_ constants, and pass the result to get, post, put or delete, which
 * prefix BASE_URL. Typed ResponseCallback arguments are wrapped in anonymous BradaLorHttpHandler
 * subclasses. A GET whose URL passes getCacheableUrlKey sends the stored ETag, replays the stored
 * body on a 304, and falls back to an unexpired stored body on failure. init sets the user agent
 * and Authorization header on sClient, so it has to run before authenticated calls.
 */
package com.bradalor.android.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bradalor.android.api.callback.BinaryResponseCallback;
import com.bradalor.android.api.callback.BradaLorHttpHandler;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.CategoryFilter;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.CurrentUser;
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
import com.bradalor.android.model.Favorite;
import com.bradalor.android.model.Hotel;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.User;
import com.bradalor.android.model.UserMapPoint;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.offline.model.DestinationComparisonObject;
import com.bradalor.android.utils.FileUtils;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.utils.PhoneAnalyser;
import com.bradalor.android.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class BradaLorClient {
	/**
	 * get checks for this status in both onSuccess and onFailure of its wrapping handler and
	 * answers with the stored body in either case.
	 */
	private static final int NotModifiedStatusCode = 304;

	/**
	 * Read once when the class loads; a JVM system property of this name replaces the default.
	 * getAbsoluteUrl only concatenates, so any override must end in a slash, as the default does.
	 */
	private static final String BASE_URL = System.getProperty("bradalor.api", "https://travel-api.example/api/");

	/**
	 * The templates are filled with String.format. PATH_DESTINATION and PATH_TRIP take two values
	 * and the rest take one. Callers often put extra segments into the single slot, for example
	 * String.format(PATH_USERS, "likes/" + "42") gives "users/likes/42.json".
	 */
	private static final String PATH_DESTINATIONS = "destinations/%s.json";
	private static final String PATH_DESTINATION = "destinations/%s/%s.json";
	private static final String PATH_TRIPS = "trips/%s.json";
	private static final String PATH_NOTIFICATION = "notifications/%s.json";
	private static final String PATH_TRIP = "trips/%s/%s.json";
	private static final String PATH_AUTHORIZATION = "authorizations/%s.json";
	private static final String PATH_USERS = "users/%s.json";
	private static final String PATH_SEARCH = "search/%s.json";
	private static final String PATH_FRIENDS = "friends/%s.json";
	private static final String PATH_COMMENTS = "trip_comments/%s.json";
	private static final String PATH_ALBUMS = "albums/%s.json";
	private static final String PATH_ROOT = "%s.json";
	private static final String PATH_POI = "pois/%s.json";
	private static final String PATH_ARTICLE = "articles/%s.json";
	private static final String WIKI = "wiki/%s.json";
	/**
	 * PATH_OFFLINE_CHECK has no placeholder and is posted as it stands. PATH_OFFLINE_START has no
	 * .json suffix, so the caller supplies the whole rest of the path.
	 */
	private static final String PATH_OFFLINE_CHECK = "destinations/check.json";
	private static final String PATH_OFFLINE_START = "destinations/%s";

	/**
	 * sClient carries every header added in this class (user agent, Authorization, If-None-Match,
	 * and Accept when it is passed to uploadMedia), and those headers stay on for later requests.
	 * No header is ever added to sPhotoClient, so image downloads go out without them.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();
	private static AsyncHttpClient sPhotoClient = new AsyncHttpClient();

	static {
		// Both clients give up after 10000 ms, that is 10 seconds.
		sClient.setTimeout(10000);
		sPhotoClient.setTimeout(10000);
	}

	/**
	 * The user agent is four fields joined with semicolons: app version, device version, Android
	 * version and a fixed "4.0". The Authorization header is added only when a user is logged in.
	 * Its value is the base64 of the token, and NO_WRAP keeps it on one line, as a header value
	 * must be.
	 */
	public static void init(Context context) {
		sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";" + "4.0");

		if (BradaLorApplication.getCurrentUser() != null) {
			sClient.addHeader("Authorization", "Basic "
					+ new String(Base64.encode(BradaLorApplication
							.getCurrentUser().getToken().getBytes(),
							Base64.NO_WRAP)));
		}

	}

	/**
	 * Callers can pass this client to uploadMedia or the *External helpers, and any header they
	 * add there stays on for every later API call.
	 */
	public static AsyncHttpClient getClient() {
		return sClient;
	}
	
	/**
	 * Sends q alone, with no page parameter. The empty braces create an anonymous subclass, so
	 * Destination is recorded in that subclass's generic superclass and can be read at runtime; a
	 * plain instance would lose it to erasure.
	 */
	public static RequestHandle searchWiki(String key, ResponseCallback<Destination> responseHandler){
		RequestParams params = new RequestParams();
		params.put("q", key);
		return get(String.format(PATH_SEARCH, "wiki"), params, new BradaLorHttpHandler<Destination>(responseHandler) {
		});
	}

	/**
	 * The three search methods share search() and differ only in the type segment and the model
	 * each parses.
	 */
	public static RequestHandle searchTrips(String key, int page,
			ResponseCallback<Trip> responseHandler) {
		return search(key, "trips", page,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle searchAttractions(String key, int page,
			ResponseCallback<DestinationPOIItem> responseHandler) {
		return search(key, "attractions", page,
				new BradaLorHttpHandler<DestinationPOIItem>(responseHandler) {
				});
	}

	public static RequestHandle searchUsers(String key, int page,
			ResponseCallback<User> responseHandler) {
		return search(key, "users", page,
				new BradaLorHttpHandler<User>(responseHandler) {
				});
	}

	/**
	 * Builds GET search/<type>.json?q=…&page=…. The page value is sent as given, so unlike
	 * getNotifications a 0 or negative page reaches the server.
	 */
	private static RequestHandle search(String key, String type, int page,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("q", key);
		params.put("page", page + "");
		return get(String.format(PATH_SEARCH, type), params, responseHandler);
	}

	/**
	 * Coordinates go through String.valueOf, so 31.2 is sent as "31.2". Results are fixed at 20
	 * per page.
	 */
	public static RequestHandle searchHotel(String key, double lat, double lng,
			ResponseCallback<Hotel> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("q", key);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		params.put("per_page", "20");
		return get(String.format(PATH_SEARCH, "hotels"), params,
				new BradaLorHttpHandler<Hotel>(responseHandler) {
				});
	}

	public static RequestHandle getToken(
			ResponseCallback<CurrentUser> responseHandler) {
		// No parameters are sent, so the only credentials are the headers already on sClient.
		return get(String.format(PATH_ROOT, "tokens"), null,
				new BradaLorHttpHandler<CurrentUser>(responseHandler) {

				});
	}

	public static RequestHandle login(String email, String password,
			ResponseCallback<CurrentUser> responseHandler) {

		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("password", password);
		// Uses the same tokens.json endpoint as getToken and loginWithSSO; this call is a POST
		// with email and password form fields.
		return post(String.format(PATH_ROOT, "tokens"), params,
				new BradaLorHttpHandler<CurrentUser>(responseHandler) {

				});
	}

	public static RequestHandle register(String name, String email, String pwd,
			ResponseCallback<CurrentUser> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("email", email);
		params.put("password", pwd);
		return post(String.format(PATH_ROOT, "users"), params,
				new BradaLorHttpHandler<CurrentUser>(responseHandler) {

				});
	}

	public static RequestHandle loginWithSSO(String providerName,
			String providerId, String credentialToken, Long tokenExpireTime,
			String userName, String avatarUrl,
			ResponseCallback<CurrentUser> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("provider_name", providerName);
		params.put("provider_uid", providerId);
		params.put("credential_token", credentialToken);
		// tokenExpireTime is unboxed through toString, so a null value throws before any request
		// is built.
		params.put("expires_at", tokenExpireTime.toString());
		params.put("name", userName);
		params.put("image", avatarUrl);
		// provider_secret is the md5 of the provider name, provider id and credential token joined
		// by hyphens, with a fixed suffix. For "p", "9" and "t", the hashed text starts "p-9-t-".
		params.put(
				"provider_secret",
				StringUtils.md5(providerName + "-" + providerId + "-"
						+ credentialToken + "-YOUR_SSO_SALT"));
		return post(String.format(PATH_ROOT, "tokens"), params,
				new BradaLorHttpHandler<CurrentUser>(responseHandler) {

				});
	}

	public static RequestHandle registerUmengDeviceToken(String token,
			String channel) {
		RequestParams params = new RequestParams();
		params.put("device_token", token);
		params.put("channel", channel);
		// Posts the device token and channel. The result only goes to the log; the caller gets
		// just the handle and no callback.
		return post(String.format(PATH_ROOT, "umeng_tokens"), params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						LogUtils.i("Umeng", "registerUmengDeviceToken success");
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						LogUtils.i("Umeng", "registerUmengDeviceToken failed");
					}
				});
	}

	public static RequestHandle getNotifications(int page,
			ResponseCallback<Notification> responseHandler) {
		// The page is clamped to at least 1, so 0 or -3 are sent as "1".
		RequestParams params = new RequestParams("page", Math.max(page, 1)
				+ "");
		return get(String.format(PATH_ROOT, "notifications"), params,
				new BradaLorHttpHandler<Notification>(responseHandler) {
				});
	}

	public static RequestHandle checkNotification(
			AsyncHttpResponseHandler responseHandler) {
		// Goes through get with a raw handler, so the caller parses the body itself.
		return get(String.format(PATH_NOTIFICATION, "check"), null,
				responseHandler);
	}

	public static RequestHandle getTrip(String tripId,
			ResponseCallback<Trip> responseHandler) {
		return get(String.format(PATH_TRIPS, tripId), null,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle getMyTrips(
			ResponseCallback<CurrentUser> responseHandler) {
		// The response for the user's own trips is parsed as a CurrentUser, not as a Trip list.
		return get(String.format(PATH_ROOT, "trips"), null,
				new BradaLorHttpHandler<CurrentUser>(responseHandler) {
				});
	}

	public static RequestHandle deleteTrip(String tripId,
			AsyncHttpResponseHandler responseHandler) {
		return delete(String.format(PATH_TRIPS, tripId), responseHandler);
	}

	public static RequestHandle getMyMessage(int page,
			ResponseCallback<Message> responseHandler) {
		// With page 0 or less no page parameter is sent, and the server's default page applies.
		// This also changes the URL used as the cache key.
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		return get(String.format(PATH_ROOT, "private_messages"), params,
				new BradaLorHttpHandler<Message>(responseHandler) {
				});
	}

	public static RequestHandle getMessageConversation(String fromUserId,
			int page, ResponseCallback<Message> responseHandler) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		// The sender's id becomes a path segment: private_messages/<id>.json.
		return get(
				String.format(PATH_ROOT, "private_messages/" + fromUserId),
				params, new BradaLorHttpHandler<Message>(responseHandler) {
				});
	}

	public static RequestHandle sendMessage(String receiverId, String text,
			ResponseCallback<Message> responseHandler) {
		RequestParams params = new RequestParams("receiver_id", receiverId);
		params.put("text", text);
		return post(String.format(PATH_ROOT, "private_messages"), params,
				new BradaLorHttpHandler<Message>(responseHandler) {
				});
	}

	public static RequestHandle deleteMessage(String messageId,
			AsyncHttpResponseHandler responseHandler) {
		return delete(String.format(PATH_ROOT, "private_messages/" + messageId),
				responseHandler);
	}

	public static RequestHandle getItemLikeComment(long objId,
			Likeable.LikeableType commentableType, AsyncHttpResponseHandler responseHandler){
		// The enum's toString gives the likeable_type value. The result goes to a raw handler.
		RequestParams params = new RequestParams("likeable_id", String.valueOf(objId));
		params.put("likeable_type", commentableType.toString());
		return get(String.format(PATH_ROOT, "trip_likes"), params, responseHandler);
	}

	public static RequestHandle getUserLikes(String userId, int page,
			ResponseCallback<LikedPicture> responseHandler) {
		// The page is clamped to at least 1, and page size is fixed at 15. The path
		// users/likes/<id>.json contains "users/", so this request is never cached.
		page = Math.max(1, page);
		RequestParams params = new RequestParams("page", page + "");
		params.put("per_page", 15 + "");
		return get(String.format(PATH_USERS, "likes/" + userId), params,
				new BradaLorHttpHandler<LikedPicture>(responseHandler) {
				});
	}

	public static RequestHandle getFriends(String userId, int page,
			JsonHttpResponseHandler responseHandler) {
		// getFriends filters friends.json by user_id. getFans below uses friends/users.json with
		// the same fields.
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("page", page + "");
		return get(String.format(PATH_ROOT, "friends"), params, responseHandler);
	}

	public static RequestHandle getFans(String userId, int page,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("page", page + "");
		return get(String.format(PATH_FRIENDS, "users"), params,
				responseHandler);
	}

	public static RequestHandle follow(String friendId,
			TextHttpResponseHandler responseHandler) {
		// Posts friend_id to friends.json, the same path getFriends reads with GET.
		RequestParams params = new RequestParams("friend_id", friendId);
		return post(String.format(PATH_ROOT, "friends"), params,
				responseHandler);
	}

	public static RequestHandle getFeaturedTrips(int page,
			ResponseCallback<Trip> responseHandler) {
		// With page 0 or less, the URL is trips/featured.json, which contains "trips/" and is
		// cacheable. With page 2 it becomes trips/featured.json?page=2, which matches the
		// "featured.json?page=" exclusion and is not cached.
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		return get(String.format(PATH_TRIPS, "featured"), params,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle getSeasonTrips(int month, int page,
			ResponseCallback<Trip> responseHandler) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		// The month is put into the path, so 7 gives trips/month/7.json.
		return get(String.format(PATH_TRIPS, "month/" + month), params,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle getTripTopics(int page,
			ResponseCallback<SystemNotification> responseHandler) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		// Topics come from system_notifications.json. getTripsInTopic then lists a topic's trips
		// under albums/<topicId>.json.
		return get(
				String.format(PATH_ROOT, "system_notifications"),
				params,
				new BradaLorHttpHandler<SystemNotification>(
						responseHandler) {
				});
	}

	public static RequestHandle getTripsInTopic(int page, String topicId,
			ResponseCallback<Trip> responseHandler) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		return get(String.format(PATH_ALBUMS, topicId), params,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle publishTrip(String tripId,
			ResponseCallback<Trip> responseHandler) {
		// PUT trips/<id>/publish.json with no body; the updated trip comes back through the typed
		// handler.
		return put(String.format(PATH_TRIP, tripId, "publish"), null,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle getTripNotesLikesComments(String tripId,
			ResponseCallback<Note> responseHandler) {
		// The first slot of PATH_TRIP gets "notes_likes_comments" and the second gets tripId,
		// giving trips/notes_likes_comments/<tripId>.json.
		return get(
				String.format(PATH_TRIP, "notes_likes_comments", tripId),
				null, new BradaLorHttpHandler<Note>(responseHandler) {
				});
	}

	public static RequestHandle like(String objId,
			Likeable.LikeableType likeableType, boolean like, JsonHttpResponseHandler responseHandler) {
		RequestParams params = null;
		// If either objId or likeableType is null, params stays null and the POST goes out with no
		// fields. The boolean is sent as "true" or "false".
		if (objId != null && likeableType != null) {
			params = new RequestParams();
			params.put("likeable_id", objId);
			params.put("likeable_type", likeableType.toString());
			params.put("like", like + "");
		}
		return post(String.format(PATH_ROOT, "trip_likes"), params,
				responseHandler);

	}

	public static RequestHandle favorite(String objectId,
			String favorableType, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// favorableType is sent as a free string, unlike the enum types used for likes and
		// comments.
		params.put("favorable_id", objectId);
		params.put("favorable_type", favorableType);
		return post(String.format(PATH_ROOT, "favorites"), params,
				responseHandler);

	}

	public static RequestHandle getFavorites(int page,
			ResponseCallback<Favorite> responseHandler) {
		// The page is sent unclamped. favorites.json is on the cache exclusion list.
		return get(String.format(PATH_ROOT, "favorites"), new RequestParams(
				"page", String.valueOf(page)), new BradaLorHttpHandler<Favorite>(
				responseHandler) {
		});
	}

	public static RequestHandle getUserMap(String userId,
			ResponseCallback<UserMapPoint> responseHandler) {
		// The path users/map/<id>.json contains "users/", so it is never cached.
		return get(String.format(PATH_USERS, "map/" + userId), null,
				new BradaLorHttpHandler<UserMapPoint>(responseHandler) {
				});
	}

	public static RequestHandle getNodeComment(final String tripId,
			final String nodeId, int page,
			final JsonHttpResponseHandler respondHandler) {
		// getNodeComment and getNoteComment differ only in the CommentableType they pass on.
		return getTripComments(tripId, nodeId, Commentable.CommentableType.Node, page,
				respondHandler);
	}

	public static RequestHandle getNoteComment(final String tripId,
			final String noteId, int page,
			final JsonHttpResponseHandler respondHandler) {
		return getTripComments(tripId, noteId, Commentable.CommentableType.Note, page,
				respondHandler);
	}

	@Deprecated
	// both used for trip note/node comments and trip comments
	public static RequestHandle getTripComments(String tripId, String objId,
			Commentable.CommentableType commentableType, int page,
			JsonHttpResponseHandler responseHandler) {
		// The page is clamped to at least 1.
		RequestParams params = new RequestParams("page", Math.max(1, page) + "");
		// If objId or the type is null, the request lists all comments of the trip; for example,
		// tripId "5" gives trips/5/comments/all.json?page=1. Otherwise it gets
		// trips/5/comments.json, filtered by commentable id and type.
		boolean isTripComments = objId == null || commentableType == null;
		if (!isTripComments) {
			params.put("commentable_id", objId);
			params.put("commentable_type", commentableType.toString());
		}
		return get(String.format(PATH_TRIP, tripId,
				isTripComments ? "comments/all" : "comments"), params,
				responseHandler);
	}

	// for item comments
	public static RequestHandle getComments(String objId,
			Commentable.CommentableType commentableType, int page,
			JsonHttpResponseHandler responseHandler) {
		// Item comments use the global trip_comments.json endpoint. The commentable filter is
		// added only when both objId and the type are non-null. The page is clamped as above.
		RequestParams params = new RequestParams("page", Math.max(1, page) + "");
		if (objId != null && commentableType != null) {
			params.put("commentable_id", objId);
			params.put("commentable_type", commentableType.toString());
		}
		return get(String.format(PATH_ROOT, "trip_comments"), params, responseHandler);
	}

	public static RequestHandle getComments(String objId,
			Commentable.CommentableType commentableType, int page,
			ResponseCallback<Comment> responseHandler) {
		// The overload is chosen by handler type: a ResponseCallback is wrapped in a typed handler
		// and sent through the raw JSON variant.
		return getComments(objId, commentableType, page,
				new BradaLorHttpHandler<Comment>(responseHandler) {
				});
	}

	public static RequestHandle comment(String objId,
			Commentable.CommentableType commentableType, String text, String replyToId,
			ResponseCallback<Comment> responseHandler) {
		RequestParams params = new RequestParams();
		// text is always sent. The commentable pair is sent only when both values are present, and
		// reply_to_id only when it is non-null.
		if (objId != null && commentableType != null) {
			params.put("commentable_id", objId);
			params.put("commentable_type", commentableType.toString());
		}
		params.put("text", text);
		if (replyToId != null) {
			params.put("reply_to_id", replyToId);
		}
		return post(String.format(PATH_ROOT, "trip_comments"), params,
				new BradaLorHttpHandler<Comment>(responseHandler) {
				});
	}

	public static RequestHandle deleteComment(String tripId, String id,
			TextHttpResponseHandler responseHandler) {
		// The trip-scoped delete removes trips/<tripId>/comments/<id>.json. The overload below
		// deletes trip_comments/<id>.json with no trip.
		return delete(String.format(PATH_TRIP, tripId, "comments/" + id),
				responseHandler);
	}

	public static RequestHandle deleteComment(String id,
			AsyncHttpResponseHandler responseHandler) {
		return delete(String.format(PATH_COMMENTS, id), responseHandler);
	}

	public static RequestHandle getDestinationCategoryFilter(
			ResponseCallback<CategoryFilter> callback) {
		// Fetches destinations/list.json, parsed as the category filter.
		return get(String.format(PATH_DESTINATIONS, "list"), null,
				new BradaLorHttpHandler<CategoryFilter>(callback) {
				});
	}

	public static RequestHandle getDestinationTrips(String destinationId,
			int currentPage, int month, String order,
			ResponseCallback<Trip> callback) {
		// The page is clamped to at least 1. order is added only when it is non-empty, and month
		// only when it is positive (and as an int). Month 0 therefore means no month filter.
		currentPage = Math.max(currentPage, 1);
		RequestParams params = new RequestParams("page", currentPage + "");
		if (!TextUtils.isEmpty(order)) {
			params.put("order", order);
		}
		if (month > 0) {
			params.put("month", month);
		}
		return get(String.format(PATH_DESTINATIONS, "trips/" + destinationId),
				params, new BradaLorHttpHandler<Trip>(callback) {
				});
	}

	public static RequestHandle getDestinations(
			ResponseCallback<DestinationCategory> handler) {
		// destinations.json is on the cache exclusion list, so this request always goes to the
		// network.
		return get(String.format(PATH_ROOT, "destinations"), null,
				new BradaLorHttpHandler<DestinationCategory>(handler) {
				});
	}

	public static RequestHandle getDestinationCountry(
			ResponseCallback<Destination> callback, String url) {
		// url is a path relative to BASE_URL. It passes through get's cache check like any other
		// GET.
		return get(url, null, new BradaLorHttpHandler<Destination>(callback) {
		});
	}

	public static RequestHandle getUser(String userId, int page,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams("page", Math.max(page, 1)
				+ "");
		return get(String.format(PATH_USERS, userId), params, responseHandler);
	}

	/**
	 * Sets basic auth with the token as user name and a fixed "x" as password. This is a second
	 * way to authenticate the shared client, apart from the header set in init.
	 */
	private static void attachAuthInfo() {
		if (BradaLorApplication.getCurrentUser() != null) {
			sClient.setBasicAuth(BradaLorApplication.getCurrentUser()
					.getToken(), "x");
		}
	}

	public static RequestHandle getDestinationAlbumsList(
			ResponseCallback<Destination> destinationHandler, String url) {
		// These url-taking helpers pass a relative path to get unchanged, and each differs only in
		// the model the typed handler parses. get adds "?" and the params only when params is
		// non-null.
		return get(url, null, new BradaLorHttpHandler<Destination>(
				destinationHandler) {
		});
	}

	public static RequestHandle getDestinationPOIList(
			ResponseCallback<DestinationPOI> callback, String url) {
		return get(url, null, new BradaLorHttpHandler<DestinationPOI>(
				callback) {
		});
	}

	public static RequestHandle getDestinationAbumPOILocation(
			ResponseCallback<DestinationPOIItem> callback, String url) {
		return get(url, null, new BradaLorHttpHandler<DestinationPOIItem>(
				callback) {
		});
	}

	public static RequestHandle getDestinationAllPOI(
			ResponseCallback<DestinationPOIItem> callback, String url,
			RequestParams params) {
		return get(url, params, new BradaLorHttpHandler<DestinationPOIItem>(
				callback) {
		});
	}

	public static RequestHandle getDestinationDetail(String url,
			ResponseCallback<DestinationDetail> callback) {
		return get(url, null, new BradaLorHttpHandler<DestinationDetail>(
				callback) {
		});
	}

	public static RequestHandle getDestinationPlanList(
			ResponseCallback<DestinationPlan> callback, String url) {
		return get(url, null,
				new BradaLorHttpHandler<DestinationPlan>(callback) {
				});
	}

	public static RequestHandle getDestinationPlanList(
			ResponseCallback<DestinationPlan> callback, String url, int page) {
		// The page is sent as given, without clamping.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));

		return get(url, params,
				new BradaLorHttpHandler<DestinationPlan>(callback) {
				});
	}

	public static RequestHandle getDestinationPlanDetail(
			ResponseCallback<DestinationPlan> callback, String url) {
		return get(url, null,
				new BradaLorHttpHandler<DestinationPlan>(callback) {
				});
	}

	public static RequestHandle getDestinationPhotos(
			ResponseCallback<DestinationPhoto> callback, String url) {
		return get(url, null,
				new BradaLorHttpHandler<DestinationPhoto>(callback) {
				});
	}

	public static RequestHandle getDestinationTrips(
			ResponseCallback<DestinationAttractionTrip> callback, String url) {
		return get(url, null,
				new BradaLorHttpHandler<DestinationAttractionTrip>(callback) {
				});
	}

	public static RequestHandle getArticleBanner(String umengChannel,
			ResponseCallback<Banner> responseHandler) {
		// The banner name is fixed, and only the channel varies.
		RequestParams params = new RequestParams("name",
				"app_featured_banner_android");
		params.put("channel", umengChannel);
		return get(String.format(PATH_ROOT, "adverts"), params,
				new BradaLorHttpHandler<Banner>(responseHandler) {
				});
	}

	public static RequestHandle getDestinationArticles(long destinationId,
			int pageNum, ResponseCallback<DestinationArticle> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(pageNum));
		// destination_id is added only for ids above 0, so 0 lists articles for all destinations.
		if (destinationId > 0) {
			params.put("destination_id", String.valueOf(destinationId));
		}
		return get(String.format(PATH_ROOT, "articles"), params,
				new BradaLorHttpHandler<DestinationArticle>(responseHandler) {
				});
	}

	public static RequestHandle getArticle(long articleId,
			ResponseCallback<DestinationArticle> responseHandler) {
		// %s formats the long in decimal, so 12 gives articles/12.json. This path contains
		// "articles/" and is cacheable.
		return get(String.format(PATH_ARTICLE, articleId), null,
				new BradaLorHttpHandler<DestinationArticle>(responseHandler) {
				});
	}

	public static RequestHandle getDestinationTips(
			ResponseCallback<DestinationTips> callback, String url) {
		return get(url, null,
				new BradaLorHttpHandler<DestinationTips>(callback) {
				});
	}

	public static RequestHandle getDestinationWiki(
			ResponseCallback<DestinationWiki> callback, long destinationId) {
		// The result is wiki/destinations/<id>.json. It does not match the
		// "wiki/destinations.json" pattern, but it contains "destinations/", so it is cached.
		return get(String.format(WIKI, "destinations/"+destinationId), null,
				new BradaLorHttpHandler<DestinationWiki>(callback) {
				});
	}
	public static RequestHandle putDownloadStart(String requestUrl,
			ResponseCallback<String> responseHandler) {
		// requestUrl supplies everything after "destinations/", including any suffix, because
		// PATH_OFFLINE_START adds none.
		return put(String.format(PATH_OFFLINE_START, requestUrl),
				null,
				new BradaLorHttpHandler<String>(responseHandler) {
				});
	}

	public static RequestHandle get(String url, RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		// The query string is built into the URL here, so the same string can serve as the cache
		// key and as the address. Two requests that differ only in parameters get different keys.
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if(params != null){
			sb.append("?").append(params.toString());
		}
		final String requestUrl = sb.toString();
		Log.d("cacheableurl", "current___key"+requestUrl);
		// sClient keeps headers between requests. Overwriting If-None-Match first stops an ETag
		// set for an earlier URL from going along with this one.
		sClient.addHeader("If-None-Match", null);
		// The cache path needs both a cacheable URL and a connected download service; otherwise
		// the request goes straight to the caller's handler.
		final String cacheableurl = getCacheableUrlKey(requestUrl);
		if(cacheableurl != null && CYJDownloadAgent.getInstance().checkServiceConnectedState()){
			// Cache entries are looked up under owner id 0, the same owner used when storing at
			// 777.
			final CacheObject cacheObject = CYJDownloadAgent
					.getInstance().getBinderInternalCore()
					.getRequestUrlCacheDB()
					.getCacheObject(0, cacheableurl, false);
			if (cacheObject != null) {
				// Sending the stored ETag lets the server answer 304 instead of sending the body
				// again. The value is trimmed because it was stored with the space that follows
				// the colon.
				sClient.addHeader("If-None-Match",cacheObject.getRequestETag().trim());
			} 
			// The params argument is null because the query is already part of requestUrl.
			return sClient.get(getAbsoluteUrl(requestUrl), null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A 304 is turned into a 200 for the caller, with the stored body as
							// bytes. This happens only when a stored object was found before the
							// request.
							if (statusCode == NotModifiedStatusCode) {
								if(cacheObject != null){
									responseHandler.onSuccess(HttpStatus.SC_OK,responseHandler.getRequestHeaders(), 
											cacheObject.getContent_info().getBytes());
								}
							} else {
								// For any other failure the cache is read again. An unexpired
								// entry is served as a success, so stored content still shows when
								// the network fails.
								CacheObject cached = CYJDownloadAgent
										.getInstance()
										.getBinderInternalCore()
										.getRequestUrlCacheDB()
										.getCacheObject(0, cacheableurl,
												false);
								if (cached != null && !cached.isExpired()) { //判断是否过期，过期不响应
									responseHandler.onSuccess(HttpStatus.SC_OK,responseHandler.getRequestHeaders(), 
											cached.getContent_info().getBytes());
								} else {
									// The caller receives the original status code and error, but
									// paired with its own request headers.
									responseHandler.onFailure(statusCode,responseHandler.getRequestHeaders(), responseBody, error);
								}

							}
						}

						@SuppressLint("DefaultLocale")
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A 304 that arrives as a success gets the same stored-body replay as
							// in onFailure.
							switch (statusCode) {
							case NotModifiedStatusCode:
								if(cacheObject != null){
									responseHandler.onSuccess(HttpStatus.SC_OK,responseHandler.getRequestHeaders(), 
											cacheObject.getContent_info().getBytes());
								}
								break;
							default: {
								String eTaq = null;
								String etag_tag = "ETag";
								// Header.toString gives "Name: value", so the loop stops at the
								// first header whose text starts with "ETag".
								for (Header header : headers) {

									eTaq = header.toString();
									if (eTaq.length() > 0
											&& eTaq.startsWith(etag_tag)) {
										break;
									}
								}
								if (eTaq != null) {
									// Splitting on ":" gives two parts for a header like ETag:
									// "abc", and the second part ' "abc"' is kept. Values with
									// more colons give more parts and stay unsplit.
									String[] etags = eTaq.split(":");
									if (etags.length == 2)
										eTaq = etags[1];
								}
								
								// The fresh body is stored under the cache key before the caller
								// is told. The next GET for this URL then sends this ETag.
								CacheObject newCacheObject = new CacheObject();
								newCacheObject.setUrl_key(cacheableurl);
								newCacheObject.setOwner_id(0);
								newCacheObject.setContent_info(new String(responseBody));
								newCacheObject.setRequestETag(eTaq);
								RequestUrlCacheDB.getInstance().insertCacheObject(newCacheObject);
								// The caller gets the real status and headers, not the rewritten
								// 200 used for replays.
								responseHandler.onSuccess(statusCode, headers,
										responseBody);
								break;
							}
							}
						}
					});
		}else{
			return sClient.get(getAbsoluteUrl(requestUrl),
					null,
					responseHandler);
		}
		
	}

	@SuppressLint("DefaultLocale")
	private static String getCacheableUrlKey(String requestUrl) {
		/*
		 * 缓存列表将不进行缓存的url集合
		 */
		String cacheableurl = null;
		// Matching is done on the trimmed, lower-cased URL, so case differences in paths or
		// parameters map to one key.
		String tempUrl = requestUrl.trim().toLowerCase();
		// A URL must hit none of the exclusions and at least one of the inclusions. For example,
		// "trips/123.json" is cached via "trips/", "users/5.json?page=1" is excluded, and
		// "destinations.json" is excluded even though other destination paths are included. Some
		// inclusions overlap, such as "destinations/plans/" with "destinations/", and any single
		// match is enough.
		if (!tempUrl.contains("featured.json?page=") // 不缓存首页推荐
				&& !tempUrl.contains("articles.json?page=") // 不缓存首页旅程文章
				&& !tempUrl.contains("users/") // 不缓存用户
				&& !tempUrl.contains("favorites.json") // 不缓存收藏
				&& !tempUrl.contains("notifications.json") // 不缓存消息
				&& !tempUrl.contains("attractions/photos") // 不缓存单张图片
				&& !tempUrl.contains("destinations.json") // 不缓存目的地
				&& !tempUrl.contains("search/attractions.json?page=") // 不缓存搜索
				&& !tempUrl.contains("search/users.json?page=")
				&& !tempUrl.contains("search/trips.json?page=")
				&& (tempUrl.contains("destinations/") // 缓存目的地信息

				|| tempUrl.contains("articles.json?destination_id") // 缓存旅程文章：列表
				|| tempUrl.contains("articles/") // 缓存旅程文章：详情

				|| tempUrl.contains("trips/") // 缓存旅程：详情

				|| tempUrl.contains("destinations/plans/") // 缓存路线
				|| tempUrl.contains("plans/") // 路线详情

				|| tempUrl.contains("destinations/attractions/") // 旅程景点

				|| tempUrl.contains("destinations/tips/") // 实用指南

				|| tempUrl.contains("attractions/") // 景点详情

				
				|| tempUrl.contains("wiki/destinations.json") // 目的地百科
			)){
			// The key is the generator's name for the normalised URL, not the URL itself. A null
			// return means the request is not cached.
			cacheableurl = CacheManager.getDefaultFileNameGenerator().generate(
					tempUrl);
		}
		return cacheableurl;
	}

	public static RequestHandle getExternal(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// The URL is used as given, with no BASE_URL prefix and no cache layer, but sClient still
		// sends its stored headers.
		return sClient.get(url, params, responseHandler);
	}

	public static RequestHandle post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Plain POST on the shared client; only GET goes through the cache layer.
		return sClient.post(getAbsoluteUrl(url), params, responseHandler);
	}
	public static RequestHandle postWithSpecialUrl(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Like post, but the caller supplies the full URL.
		return sClient.post(url, params, responseHandler);
	}
	public static RequestHandle postExternal(AsyncHttpClient client, String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Uses the caller's client, so none of sClient's headers are sent unless that client has
		// them too.
		return client.post(url, params, responseHandler);
	}

	public static RequestHandle put(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// PUT and DELETE below, like post, only prefix BASE_URL before passing the call to
		// sClient.
		return sClient.put(getAbsoluteUrl(url), params, responseHandler);
	}

	public static RequestHandle putExternal(AsyncHttpClient client, String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return client.put(url, params, responseHandler);
	}

	public static RequestHandle delete(String url,
			AsyncHttpResponseHandler responseHandler) {
		return sClient.delete(getAbsoluteUrl(url), responseHandler);
	}

	public static RequestHandle deleteExternal(AsyncHttpClient client,
			String url, AsyncHttpResponseHandler responseHandler) {
		return client.delete(url, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation: a relative path that starts with a slash would produce a double
		// slash.
		return BASE_URL + relativeUrl;
	}

	public static String generateUploadPhotoKey(long updateTime,
			String fileName) {
		// For example, 42 and "a.jpg" give "42/a.jpg".
		return new StringBuilder().append(updateTime).append("/")
				.append(fileName).toString();
	}

	public static RequestHandle uploadMedia(Context context,
			AsyncHttpClient client, String token, String key, String params,
			String filePath, JsonHttpResponseHandler jsonHandler) {
		// The key is base64-encoded, then + becomes - and / becomes _, the URL-safe base64
		// alphabet, before it is put into the action path.
		String keyToOverwrite = Base64.encodeToString(key.getBytes(), 0);
		keyToOverwrite = keyToOverwrite.replaceAll("\\+", "-");
		keyToOverwrite = keyToOverwrite.replaceAll("/", "_");

		RequestParams args = new RequestParams();
		args.put("auth", token);
		args.put("action", String.format("/rs-put/%s/rotate/0", keyToOverwrite));
		args.put("params", params);
		File pic = new File(filePath);
		// If the file does not exist, the exception is swallowed and the upload is posted without
		// a file part.
		try {
			args.put("file", pic);
		} catch (FileNotFoundException e) {
		}

		// The Accept header is added to the client passed in and stays for that client's later
		// requests. updateUserAvatar passes sClient here.
		client.addHeader("Accept", "application/json");
		// Posts the multipart form to a fixed external upload address, so BASE_URL is not used.
		return client.post(context, "https://up.qbox.me/upload", args,
				jsonHandler);
	}

	public static RequestHandle uploadVideo(Context context,
			AsyncHttpClient client, String token, String tripId,
			int videoLength, long recordedAt, String filePath, double exifLat,
			double exifLng, int width, int height,
			JsonHttpResponseHandler responseHandler) {
		String uid = FileUtils.getFileName(filePath, true);
		// The stored key is "TripPhoto:" plus the file-derived uid and ".mp4". The params text
		// repeats the uid without prefix or suffix, and tripId is sent as note_id.
		String key = "TripPhoto:" + uid + ".mp4";
		String params = String
				.format("key=%s&upload_type=video&time_length=%s&recorded_at=%s&note_id=%s&lat=%s&lng=%s&width=%s&height=%s",
						uid, String.valueOf(videoLength),
						String.valueOf(recordedAt), tripId,
						String.valueOf(exifLat), String.valueOf(exifLng),
						String.valueOf(width), String.valueOf(height));
		return uploadMedia(context, client, token, key, params, filePath,
				responseHandler);
	}

	public static RequestHandle uploadAudio(Context context,
			AsyncHttpClient client, String token, String tripId,
			int videoLength, long recordedAt, String filePath,
			JsonHttpResponseHandler responseHandler) {
		String uid = FileUtils.getFileName(filePath, true);
		String key = "TripPhoto:" + uid + ".m4a";
		// Same scheme as uploadVideo with an ".m4a" suffix and no location or size fields; the
		// videoLength argument is sent as time_length.
		String params = String
				.format("key=%s&upload_type=audio&time_length=%s&recorded_at=%s&note_id=%s",
						uid, String.valueOf(videoLength),
						String.valueOf(recordedAt), tripId);
		return uploadMedia(context, client, token, key, params, filePath,
				responseHandler);
	}

	public static RequestHandle uploadPhoto(Context context,
			AsyncHttpClient client, String token, String photoKey,
			double exifLat, double exifLng, long exifTimeOriginal,
			String noteId, boolean isFrontCover, String filePath,
			JsonHttpResponseHandler responseHandler) {
		String key = "TripPhoto:" + photoKey + ".jpg";
		// The $(...) tokens pass through String.format unchanged, because only %s is a format
		// specifier. The doubles and the boolean are printed by %s, for example 31.2 and "true".
		String params = "key=%s&upload_type=photo&width=$(imageInfo.width)&height=$(imageInfo.height)&hash=$(etag)&fsize=$(fsize)&exif_lat=%s&exif_lng=%s&exif_date_time_original=%s&note_id=%s&front_cover=%s";
		return uploadMedia(context, client, token, key,
				String.format(params, photoKey, exifLat, exifLng,
						exifTimeOriginal, noteId, isFrontCover), filePath,
				responseHandler);
	}

	public static RequestHandle downloadPhoto(String url,
			final BinaryResponseCallback callback) {
		// BinaryHttpResponseHandler passes only PNG and JPEG content types to onSuccess. The URL
		// is absolute and goes through sPhotoClient, so no API headers are sent.
		String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
		return sPhotoClient.get(url,
				new BinaryHttpResponseHandler(allowedTypes) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bt) {
						// A null callback is allowed; the result is then dropped.
						if (callback != null) {
							callback.onSuccess(bt);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bt, Throwable e) {
						if (callback != null) {
							callback.onFailure(statusCode, e, bt);
						}
					}
				});
	}

	public static RequestHandle downloadPhoto(String url,
			FileAsyncHttpResponseHandler fileHandler) {
		// Streams to the handler's file instead of memory, on the same header-free client.
		return sPhotoClient.get(url, fileHandler);
	}

	public static RequestHandle syncTrip(String tripJSON, String deletableIds,
			ResponseCallback<Trip> responseHandler) {
		RequestParams params = new RequestParams();
		// PUT trips/merge.json with the whole trip as one JSON string, plus the ids to delete as a
		// single string field.
		params.put("trip", tripJSON);
		params.put("delete", deletableIds);
		return put(String.format(PATH_TRIPS, "merge"), params,
				new BradaLorHttpHandler<Trip>(responseHandler) {
				});
	}

	public static RequestHandle feedback(String text, String contact,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("text", text);
		params.put("contact", contact);
		return post(String.format(PATH_ROOT, "feedbacks"), params,
				responseHandler);
	}

	public static RequestHandle deleteUmengToken(String token,
			AsyncHttpResponseHandler responseHandler) {
		// The token becomes part of the path, umeng_tokens/<token>.json, for deletion.
		return delete(String.format(PATH_ROOT, "umeng_tokens/" + token),
				responseHandler);
	}

	public static RequestHandle getApnSettings(
			AsyncHttpResponseHandler responseHandler) {
		// apns_settings.json matches no inclusion pattern, so this GET is never cached.
		return get(String.format(PATH_ROOT, "apn_settings"), null,
				responseHandler);
	}

	public static RequestHandle postApnSetting(String notifyType,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams("notify_type", notifyType);
		return post(String.format(PATH_ROOT, "apn_settings"), params,
				responseHandler);
	}

	public static RequestHandle getAuthorizations(
			ResponseCallback<CurrentUser.Authorization> responseHandler) {
		// Listing, deleting and updating authorizations all use authorizations, with the id in the
		// path for single items.
		return get(String.format(PATH_ROOT, "authorizations"), null,
				new BradaLorHttpHandler<CurrentUser.Authorization>(responseHandler) {
				});
	}

	public static RequestHandle deleteAuthorization(String id,
			ResponseCallback<CurrentUser.Authorization> responseHandler) {
		return delete(
				String.format(PATH_AUTHORIZATION, id),
				new BradaLorHttpHandler<CurrentUser.Authorization>(responseHandler) {
				});
	}

	public static RequestHandle updateAuthorization(String id,
			ResponseCallback<CurrentUser.Authorization> responseHandler) {
		return put(String.format(PATH_AUTHORIZATION, id), null,
				new BradaLorHttpHandler<CurrentUser.Authorization>(responseHandler) {
				});
	}

	public static RequestHandle updateUserInfo(String userId, String email,
			String name, String password, int gender,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Only non-null fields are sent. The password is sent twice, as value and confirmation. A
		// negative gender leaves it unset, 0 sends 0, and any positive value sends 1 (so 2 becomes
		// 1).
		if (email != null) {
			params.put("user[email]", email);
		}
		if (name != null) {
			params.put("user[name]", name);
		}
		if (password != null) {
			params.put("user[password]", password);
			params.put("user[password_confirmation]", password);
		}
		if (gender >= 0) {
			params.put("user[gender]", gender > 0 ? 1 : 0);
		}
		return put(String.format(PATH_USERS, userId), params, responseHandler);
	}

	public static RequestHandle getNewestPoi(int oldVersion,
			AsyncHttpResponseHandler responseHandler) {
		// The old version number becomes the path segment, so 3 gives pois/3.json.
		return get(String.format(PATH_POI, oldVersion + ""), null,
				responseHandler);
	}

	public static RequestHandle getAvatarUpdateToken(
			TextHttpResponseHandler responseHandler) {
		// This path has no .json suffix and no BASE_URL template. It contains "users/", so it
		// skips the cache.
		return get("users/avatar_upload_token/user_id", null, responseHandler);
	}

	public static RequestHandle updateUserAvatar(Context context,
			String userId, String token, String file,
			JsonHttpResponseHandler responseHandler) {
		// The key is the user id and the current milliseconds joined by "/". The stored name adds
		// the "cyjavatar:" prefix and ".jpg", while the params text carries the bare key.
		String key = new StringBuilder().append(userId).append("/")
				.append(System.currentTimeMillis()).toString();
		String fullKey = "cyjavatar:" + key + ".jpg";
		String params = "key=%s&upload_type=photo&width=$(imageInfo.width)&height=$(imageInfo.height)&hash=$(etag)&fsize=$(fsize)";
		params = String.format(params, key);
		// sClient is passed as the upload client, so the Accept header uploadMedia adds stays on
		// the shared API client.
		return uploadMedia(context, sClient, token, fullKey, params, file,
				responseHandler);
	}

	public static RequestHandle share(String targetType, long targetId,
			String text, String serviceName,
			AsyncHttpResponseHandler responseHandler) {
		// target_id is put as a long, and share_to names the service to post to.
		RequestParams params = new RequestParams();
		params.put("target_type", targetType);
		params.put("target_id", targetId);
		params.put("text", text);
		params.put("share_to", serviceName);
		return post(String.format(PATH_USERS, "share/user_id"), params,
				responseHandler);
	}
	
	public static RequestHandle getDestinationContrastList(String ids, ResponseCallback<DestinationComparisonObject> responseHandler){
		RequestParams params = new RequestParams();
		params.put("destination_offlines", ids);
		// The comma or other format of ids is left to the caller. The path is a constant without a
		// placeholder, so it is passed to post unformatted.
		return post(PATH_OFFLINE_CHECK, params, new BradaLorHttpHandler<DestinationComparisonObject>(responseHandler){});
	}
}
