package com.bradalor.android.destination;

import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationListFragment;
import com.bradalor.android.offline.CYJDownloadAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * The destinations of one country or category entry ("destination_id", "destination_name"). It answers
 * the download prompt that DestinationListAdapter shows (request code 102) for the agent's destination.
 */
public class DestinationCountryActivity extends BaseBackActivity implements ISimpleDialogListener {

	private static final int REQUEST_CODE_DOWNLOAD = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_country);
		getActionBar().setTitle(getIntent().getStringExtra("destination_name"));
		// After recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			DestinationListFragment fragment = new DestinationListFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("id", getIntent().getLongExtra("destination_id", 0));
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Other request codes are ignored.
		if (requestCode == REQUEST_CODE_DOWNLOAD) {
			// Downloads whichever destination the agent currently holds, not one taken from this
			// screen.
			CYJDownloadAgent.getInstance().operateDownloadTask(CYJDownloadAgent.getInstance().getDestination(), -1);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
}
