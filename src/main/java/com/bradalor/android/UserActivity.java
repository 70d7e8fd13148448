package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.adapter.UserHomeTripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.User;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's page (extra "user", a User): a header with the avatar and name, then the user's trips,
 * as users/{id}.json answers them ("trips", a page at a time); a trip opens in the reader.
 */
public class UserActivity extends BaseBackActivity {
	User mUser;
	PullToRefreshListView mListView;
	UserHomeTripListAdapter mAdapter;
	ImageView mAvatarView;
	TextView mNameView;

	int mPage = 1;
	boolean mIsRefreshing = false;
	boolean mHasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = getIntent().getParcelableExtra("user");
		setContentView(R.layout.act_user);

		mListView = (PullToRefreshListView) findViewById(R.id.user_trip_list);
		View header = getLayoutInflater().inflate(R.layout.user_home_header, null);
		mAvatarView = (ImageView) header.findViewById(R.id.user_home_avatar);
		mNameView = (TextView) header.findViewById(R.id.user_home_name);
		mListView.getRefreshableView().addHeaderView(header);
		mAdapter = new UserHomeTripListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		showUser(mUser);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsRefreshing) {
					mPage = 1;
				}
				fetchUser();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Trip trip = mAdapter.getItem(position - mListView.getRefreshableView().getHeaderViewsCount());
				if (trip != null) {
					Intent intent = new Intent(UserActivity.this, TripVerticalTrainFlowActivity.class);
					intent.putExtra("trip_id", trip.getRemoteId());
					intent.putExtra("from_server", true);
					intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
					intent.putExtra("trip_name", trip.getName());
					startActivity(intent);
				}
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mHasMore) {
					fetchUser();
				}
			}
		});
		fetchUser();
	}

	private void showUser(User user) {
		setTitle(user.getName());
		mNameView.setText(user.getName());
		ImageLoaderUtils.displayPic(user.getImage(), mAvatarView, true, true, R.drawable.thumbnail_a_default,
				new AvatarRoundDisplayer(this, getResources().getDimensionPixelSize(R.dimen.default_avatar_size_normal)),
				false);
	}

	/** Page 1 replaces the trips, later pages append; a page of fewer than 10 trips is the last. */
	private void fetchUser() {
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			final Long reqkey = System.currentTimeMillis();
			RequestHandle req = BradaLorClient.getUser(String.valueOf(mUser.getRemoteId()), mPage,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							requests.remove(reqkey);
							mIsRefreshing = false;
							mListView.onRefreshComplete();
							try {
								mUser = GsonHelper.jsonToType(response.toString(), User.class);
								showUser(mUser);
								JSONArray trips = response.optJSONArray("trips");
								List<Trip> list = GsonHelper.jsonArrayToTypeList(
										trips == null ? new JSONArray() : trips, Trip.class);
								if (mPage == 1) {
									mAdapter.setContents(list);
								} else {
									mAdapter.addAll(list);
								}
								mHasMore = list.size() >= 10;
								mPage++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							requests.remove(reqkey);
							mIsRefreshing = false;
							mListView.onRefreshComplete();
							ResponseCallback.checkFailureReason(getApplicationContext(), statusCode, throwable);
						}
					});
			requests.put(reqkey, req);
		}
	}
}
