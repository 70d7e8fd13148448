/*
 * Shows the albums of one destination, whose id and name come from the intent, in a
 * pull-to-refresh list fragment. onCreate wires up the fragment, adapter and footer and then
 * starts loadData. Each pull calls loadData again unless a load is already running. Each
 * successful reply replaces the whole adapter contents. The bottom bar and the map menu item both
 * forward the same id and name to other destination screens.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationAlbumAdapter;
import com.bradalor.android.destination.fragment.DestinationPullRefreshListFragmage;
import com.bradalor.android.model.Destination;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.json.JSONArray;

public class DestinationAlbumsActivity extends BaseBackActivity implements View.OnClickListener {
	private DestinationPullRefreshListFragmage listFragment;
	/**
	 * Set while a request is outstanding, so a pull during a load does not start a second one.
	 */
	boolean isloading = false;

	private DestinationAlbumAdapter adapter;

	@Override
	public void onClick(View v) {
		// 底部按钮
		long id = getIntent().getLongExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		Intent mIntent = new Intent();
		// Opens the list of all points of interest for the same destination, passing on the id (0
		// if absent) and the name.
		mIntent = new Intent(this, DestinationAllPOIActivity.class);
		mIntent.putExtra("id", id);
		mIntent.putExtra("name", name);
		startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_album_layout);

		adapter = new DestinationAlbumAdapter(getApplicationContext());

		View FooterView = getLayoutInflater().inflate(R.layout.act_destination_list_footer, null);
		listFragment = new DestinationPullRefreshListFragmage(false, null, FooterView, false, null, refreshListener);
		getSupportFragmentManager().beginTransaction().add(R.id.content, listFragment).commit();

		listFragment.setAdapter(adapter);

		findViewById(R.id.bottom_layout).setOnClickListener(this);

		String name = getIntent().getStringExtra("name");
		name = String.format(getString(R.string.destination_album_title), name);

		getActionBar().setTitle(name);
		loadData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.map_menu_item) {
			// The map screen receives the same id and name extras as the screen opened from the
			// bottom bar.
			Intent intent = new Intent(DestinationAlbumsActivity.this, com.bradalor.android.destination.DestinationMapActivity.class);
			long id = getIntent().getLongExtra("id", 0);
			String name = getIntent().getStringExtra("name");
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.destination_poi_locate, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void loadData() {
		isloading = true;
		long id = getIntent().getLongExtra("id", 0);
		// For id 12 the request goes to destinations/guides/12.json.
		String url = "destinations/guides/" + id + ".json";

		// Each request is stored in the inherited requests map under its start time, and whichever
		// callback completes it removes it.
		Long reqkey = System.currentTimeMillis();
		final RequestHandle req = BradaLorClient.getDestinationAlbumsList(new ResponseCallback<Destination>(getApplicationContext()) {

			@Override
			public void onSuccess(JSONArray json, List<Destination> response) {
				super.onSuccess(json, response);
				requests.remove(reqkey);
				// The reply can arrive after the fragment or its view is gone, and in that case
				// all UI updates are skipped.
				if (listFragment == null)
					return;
				if (listFragment.getView() == null)
					return;
				// Clearing before adding makes every load a full replacement, so this screen does
				// no paging.
				adapter.clear();
				adapter.addAll(response);
				// Exceptions from showing the list or ending the refresh animation are swallowed,
				// so isloading is still reset afterwards.
				try {
					listFragment.setListShown(true);
					listFragment.RefreshComplete();
				} catch (Exception e) {
				}
				isloading = false;

			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				requests.remove(reqkey);
				if (listFragment == null)
					return;
				if (listFragment.getView() == null)
					return;
				try {
					listFragment.RefreshComplete();
				} catch (Exception e) {

				}
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
				isloading = false;
			}

		}, url);
		requests.put(reqkey, req);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isloading)
				loadData();
		}
	};

}
