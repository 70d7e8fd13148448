/*
 * Shows photos for one place in a multi-column waterfall list and loads them page by page. The
 * place id and type come from the intent. Reaching the last item while idle and not finished asks
 * for the next page. An empty page ends paging, and a failed request rolls the page number back so
 * it can be tried again. Tapping a photo hands the whole loaded list to the media viewer through
 * the application object, and this activity clears that list when it is destroyed.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.adapter.WaterFallAdapter;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPhoto;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DestinationWaterFallActivity extends BaseBackActivity {

	private MultiColumnListView waterFailView;
	WaterFallAdapter adapter;
	
	/**
	 * Set before each request and cleared on a non-empty page or a failure. After an empty page it
	 * stays set, alongside isLoadFinish.
	 */
	boolean isLoading = false;
	/**
	 * The page number requested next, starting at 1.
	 */
	int pageIndex = 1;
	int lastItem = 0;
	boolean isLoadFinish = false;

	View contentView;
	View loadingView;
	View listFooterView;
	View footerContent;
	
	BradaLorApplication mApplication;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared media list that the item click stores on the application.
		mApplication.setGeneralMediaContent(null);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getApplication();
		
		getActionBar().setTitle(getIntent().getStringExtra("name"));
		listFooterView = getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
		footerContent = listFooterView.findViewById(R.id.pull_to_refresh_more_content);
		
		
		
		contentView = getLayoutInflater().inflate(R.layout.act_destination_waterfall, null);
		loadingView = contentView.findViewById(R.id.loading_view);
		waterFailView = (MultiColumnListView) contentView.findViewById(R.id.list);
		adapter = new WaterFallAdapter(this);
		waterFailView.setAdapter(adapter);
		waterFailView.setOnScrollListener(onScrollLisenter);
		waterFailView.setOnItemClickListener(itemClickLisenter);
		setContentView(contentView);
		
		loadPhotos();
	}
	
	private PLA_AbsListView.OnScrollListener onScrollLisenter = new PLA_AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(view != null){
				// Fires when the list has items and its last one is visible. The isLoading and
				// isLoadFinish flags stop repeated scroll events from sending another request
				// while one is pending or after paging has ended.
				if(!isLoading && !isLoadFinish && (view.getCount() - 1) > -1 && view.getLastVisiblePosition() == (view.getCount() - 1)){
					pageIndex++;
					loadPhotos();
				}
			}
		}
	};
	
	private PLA_AdapterView.OnItemClickListener itemClickLisenter = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			if(position >= 0 && position < adapter.getCount()){
				// The loaded photos are copied into a new list on the application, and the extra
				// tells GeneralMediaActivity to read them from there rather than from the intent.
				ArrayList<GeneralMediaItemInterface> content = new ArrayList<GeneralMediaItemInterface>();
				content.addAll(adapter.getContents());
				mApplication.setGeneralMediaContent(content);
				Intent intent = new Intent(DestinationWaterFallActivity.this , GeneralMediaActivity.class);
				intent.putExtra("use_application_data", true);
				intent.putExtra("position", position);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) onBackPressed();
		return super.onOptionsItemSelected(item);
	};
	
	void hideLoaddingLayout() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The request path is the type's URL string, then "/photos/", the id, ".json?page=" and the
	 * page number. For example, id 42 on page 3 gives "<type>/photos/42.json?page=3". When the id
	 * extra is missing or 0, no request is sent and isLoading remains true.
	 */
	private void loadPhotos() {
		isLoading = true;
		long id = getIntent().getLongExtra("id", 0l);
		String type = getIntent().getStringExtra("type");
		type = DestinationPOIFooterItem.DestinationPOIType.getUrlTypeString(DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(type));
		if (id != 0) {
			String url = new StringBuilder(String.valueOf(type)).append("/photos/").append(id).append(".json?page=").append(pageIndex).toString();
			BradaLorClient.getDestinationPhotos(new ResponseCallback<DestinationPhoto>(getApplicationContext()) {

				@Override
				public void onSuccess(JSONArray json, List<DestinationPhoto> response) {
					super.onSuccess(json, response);
					// Any page with items is appended and allows another load. An empty or null
					// page marks the end of paging.
					if (response != null && response.size() != 0) {
						adapter.addAll(response);
						adapter.notifyDataSetChanged();
						isLoading = false;
						hideLoaddingLayout();
					} else {
						isLoadFinish = true;
						hideLoaddingLayout();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					// Undoes the increment made by the scroll listener, so the next scroll asks
					// for the same page again. Page 1 stays at 1.
					if(pageIndex != 1) pageIndex--;
					else pageIndex = 1;
					isLoading = false;
					hideLoaddingLayout();
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}

			}, url);
		}
	}
}
