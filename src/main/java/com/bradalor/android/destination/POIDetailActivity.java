package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.fragment.DestinationDialogFragment;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTag;
import com.bradalor.android.utils.ImageLoaderUtils;

import org.json.JSONObject;

/**
 * A place's page ("id", "name", "type" as an enum name or a path word, "attraction_type"), from
 * "{type}/{id}.json": its picture, score, description and tips, the way to its photos, its trips
 * and the places around it, and the trips its tags name.
 */
public class POIDetailActivity extends BaseBackActivity implements View.OnClickListener {

	long id;
	String name;
	DestinationPOIType type;
	DestinationDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_poi_detail);
		id = getIntent().getLongExtra("id", 0);
		name = getIntent().getStringExtra("name");
		// The extra may be an enum name or a path word; both are read into one type.
		type = DestinationPOIType.getEnumFromString(getIntent().getStringExtra("type"));
		getActionBar().setTitle(name);
		int[] buttons = { R.id.photos, R.id.trips, R.id.around_attractions, R.id.around_restaurants, R.id.around_activities };
		for (int button : buttons) {
			findViewById(button).setOnClickListener(this);
		}
		loadData();
	}

	private void loadData() {
		// For example, a path word "x" and id 5 give "x/5.json".
		String url = DestinationPOIType.getUrlTypeString(type) + "/" + id + ".json";
		requests.put(System.currentTimeMillis(), BradaLorClient.getDestinationDetail(url, new ResponseCallback<DestinationDetail>() {
			@Override
			public void onSuccess(JSONObject json, DestinationDetail response) {
				super.onSuccess(json, response);
				if (response != null && !isFinishing()) {
					detail = response;
					showDetail();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			}
		}));
	}

	private void showDetail() {
		// The server's name is used only when the intent gave none, and it also goes into the
		// place's entries.
		if (TextUtils.isEmpty(name)) {
			name = detail.getCnName();
			getActionBar().setTitle(name);
		}
		HeightFollowWidthImageView image = (HeightFollowWidthImageView) findViewById(R.id.image);
		// 630 / 330 is about 1.91, the same shape as the "-630x330" picture asked for below.
		image.setWHRatio(630f / 330f);
		ImageLoaderUtils.displayPic(detail.getImageUrl() + "-630x330", image, true, true, null, true);
		((TextView) findViewById(R.id.name)).setText(detail.getCnName());
		((TextView) findViewById(R.id.name_en)).setText(detail.getEnName());
		((RatingBar) findViewById(R.id.score_image)).setRating(detail.getScore());
		((TextView) findViewById(R.id.desc)).setText(detail.getDesc());
		// Empty tips leave the tips view as the layout has it.
		if (!TextUtils.isEmpty(detail.getTipsHtml())) {
			((TextView) findViewById(R.id.tips)).setText(Html.fromHtml(detail.getTipsHtml()));
		}
		setCount(R.id.photos, R.string.poi_photos, detail.getPhotoCount());
		setCount(R.id.trips, R.string.trip_poi_count, detail.getTripsCount());
		setCount(R.id.around_attractions, R.string.around_attractions, detail.getAroundAttractionsCount());
		setCount(R.id.around_restaurants, R.string.around_restaurants, detail.getAroundRestaurantsCount());
		setCount(R.id.around_activities, R.string.around_activities, detail.getAroundActivityCount());

		LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.trip_tags);
		// Cleared first so that showing the detail again doesn't repeat the tags.
		tagsLayout.removeAllViews();
		if (detail.getTags() != null) {
			for (DestinationTripTag tag : detail.getTags()) {
				TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.act_poi_detail_tag, tagsLayout, false);
				tagView.setText(tag.getName());
				tagsLayout.addView(tagView);
				// Each tag is followed by its trips, all in one flat layout; clicking a trip opens
				// that trip at its node.
				for (final DestinationTripContent content : tag.getContents()) {
					TextView tripView = (TextView) getLayoutInflater().inflate(R.layout.act_poi_detail_trip, tagsLayout, false);
					tripView.setText(content.getTrip().getName());
					tripView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DestinationDialogFragment(content.getTrip(), content.getNodeId()).show(getSupportFragmentManager(), "trip");
						}
					});
					tagsLayout.addView(tripView);
				}
			}
		}
	}

	private void setCount(int viewId, int formatRes, int count) {
		TextView view = (TextView) findViewById(viewId);
		view.setText(String.format(getString(formatRes), count));
		// A count of zero hides its entry, so it can't be clicked.
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The three "around" entries open the POI list. Photos and trips switch class below but
		// keep every extra.
		Intent intent = new Intent(this, DestinationPOIActivity.class);
		intent.putExtra(DestinationPOIActivity.KEY_POI_LITS_TYPE, DestinationPOIActivity.TYPE_OF_NEARBY);
		// srcType is always this place's own type. "type" is the list's: its own type for photos
		// and trips, the chosen kind for the around lists.
		intent.putExtra("srcType", type.toString());
		DestinationPOIType listType = type;
		switch (v.getId()) {
		case R.id.photos:
			intent.setClass(this, DestinationWaterFallActivity.class);
			break;
		case R.id.trips:
			intent.setClass(this, DestinationAttractionTripActivity.class);
			break;
		case R.id.around_attractions:
			listType = DestinationPOIType.Attraction;
			break;
		case R.id.around_restaurants:
			listType = DestinationPOIType.Restaurant;
			break;
		case R.id.around_activities:
			listType = DestinationPOIType.Activity;
			break;
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("type", listType.toString());
		startActivity(intent);
	}
}
