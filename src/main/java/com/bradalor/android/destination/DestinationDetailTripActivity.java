package com.bradalor.android.destination;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationDeatilTripItemCommentFragment;
import com.bradalor.android.destination.fragment.DestinationDeatilTripItemFragment;

/**
 * One trip item of an attraction ("name", "data": the DestinationTripContent): its notes, and
 * through the comments item its comments. Back from the comments shows the notes again.
 */
public class DestinationDetailTripActivity extends BaseBackActivity {

	Fragment itemFragment;
	Fragment commentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_country);
		getActionBar().setTitle(getIntent().getStringExtra("name"));
		if (savedInstanceState != null) {
			itemFragment = getSupportFragmentManager().findFragmentByTag("item");
			commentFragment = getSupportFragmentManager().findFragmentByTag("comment");
		}
		if (itemFragment == null) {
			itemFragment = new DestinationDeatilTripItemFragment();
			itemFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, itemFragment, "item").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_comments, Menu.NONE, R.string.comments).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_comments).setVisible(commentFragment == null || commentFragment.isHidden());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_comments) {
			showComments(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (commentFragment != null && !commentFragment.isHidden()) {
			showComments(false);
		} else {
			super.onBackPressed();
		}
	}

	/** The comments fragment is made once and then shown or hidden: its list is a fragment of its layout. */
	private void showComments(boolean show) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (commentFragment == null) {
			commentFragment = new DestinationDeatilTripItemCommentFragment();
			commentFragment.setArguments(getIntent().getExtras());
			transaction.add(R.id.content, commentFragment, "comment");
		} else if (show) {
			transaction.show(commentFragment);
		} else {
			transaction.hide(commentFragment);
		}
		if (show) {
			transaction.hide(itemFragment);
		} else {
			transaction.show(itemFragment);
		}
		transaction.commit();
		invalidateOptionsMenu();
	}
}
