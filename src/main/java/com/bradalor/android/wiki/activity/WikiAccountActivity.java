package com.bradalor.android.wiki.activity;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.wiki.adapter.AccountListAdapter;
import com.bradalor.android.wiki.database.WikiDataCache;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The account book of one destination: its expenses, newest first. A row opens the expense to
 * edit; the menu adds one or shows the spending per type.
 */
@EActivity(R.layout.act_account_layout)
public class WikiAccountActivity extends BaseBackActivity {

	@Extra
	long destinationID;
	@Extra
	String country_name;
	@Extra
	String currency_code;
	@Extra
	String currency_display;

	@ViewById(android.R.id.list)
	ListView mListView;

	AccountListAdapter mAdapter;

	/** The destination's currency first, then the others of currency_unit_fullname. */
	ArrayList<String> currency_unit_list = new ArrayList<String>();
	/**
	 * Parallel to currency_unit_list: index i holds the code of name i, so both resource arrays
	 * must list currencies in the same order.
	 */
	ArrayList<String> currency_code_unit_list = new ArrayList<String>();

	@AfterViews
	void init() {
		getActionBar().setTitle(R.string.chest_account);
		// The destination's own currency goes first in both lists, at index 0.
		currency_unit_list.add(currency_display);
		currency_unit_list.addAll(Arrays.asList(getResources().getStringArray(R.array.currency_unit_fullname)));
		currency_code_unit_list.add(currency_code);
		currency_code_unit_list.addAll(Arrays.asList(getResources().getStringArray(R.array.currency_unit_code)));
		// Starts empty; onResume fills it.
		mAdapter = new AccountListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// addAccount(false) opens the tapped expense for editing instead of adding a new
				// one.
				WikiAddAccountActivity_.intent(WikiAccountActivity.this).destinationID(destinationID)
						.addAccount(false).accountItem(mAdapter.getItem(position))
						.currency_unit_list(currency_unit_list).currency_code_unit_list(currency_code_unit_list).start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so expenses added or edited in WikiAddAccountActivity show on
		// return.
		mAdapter.setContents(WikiDataCache.getInstance().getAllAccountData(destinationID));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_account, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.action_new_account)
	void onAddClicked() {
		WikiAddAccountActivity_.intent(this).destinationID(destinationID)
				.currency_unit_list(currency_unit_list).currency_code_unit_list(currency_code_unit_list).start();
	}

	@OptionsItem(R.id.action_account_cost)
	void onCostClicked() {
		WikiAccountCostMapActivity_.intent(this).destinationID(destinationID).country_name(country_name)
				.currency_code(currency_code).currency_display(currency_display).start();
	}
}
