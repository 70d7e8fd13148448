/*
 * Screen for adding or editing one expense record, shown as an amount field, a currency spinner, a
 * grid of item types and a free-text detail. init copies the passed or new AccountItem into local
 * fields and binds them to the views. The spinner and grid listeners keep to_currency,
 * currency_display and itemType current while the user edits. The save menu action writes those
 * fields back into the same AccountItem and inserts or updates it through WikiDataCache; the
 * delete button removes it by its update time.
 */
package com.bradalor.android.wiki.activity;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.model.wiki.AccountItem;
import com.bradalor.android.model.wiki.AccountItemObject;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.wiki.adapter.AccountItemTypeListAdapter;
import com.bradalor.android.wiki.database.WikiDataCache;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_add_account_layout)
public class WikiAddAccountActivity extends BaseBackActivity {

	/**
	 * Only read when no AccountItem extra is passed, to set the owner of a new record.
	 */
	@Extra("destinationid")
	long destinationID;

	@ViewById(R.id.container)
	ScrollView scrollView;
	@ViewById(R.id.money)
	EditText moEditText;
	@ViewById(R.id.node_comment_item_unit)
	Spinner mUnit;

	/**
	 * Chooses between insert and update on save, and decides the title and whether the delete
	 * button is shown.
	 */
	@Extra("addAccount")
	boolean addAccount = true;
	@Extra("AccountItem")
	AccountItem accountItem;
	@ViewById(R.id.account_option)
	Button account_option;
	
	/**
	 * Read by spinner position together with currency_code_unit_list, so both lists must have the
	 * same order and length.
	 */
	@Extra("currency_unit_list")
	ArrayList<String> currency_unit_list;
	@Extra("currency_code_unit_list")
	ArrayList<String> currency_code_unit_list;

	String currency_display;
	
	String to_currency;

	int itemType = 0;
	int monetaryIndex = 0;

	double cost = 0;

	AccountItemTypeListAdapter mAdapter;

	@ViewById(R.id.gv_gridview)
	GridView grid;

	@ViewById(R.id.itemType)
	TextView typeView;

	@ViewById(R.id.itemDetail)
	EditText detailView;
	String detail;


	/**
	 * Limits the amount to one decimal digit and leaves the integer part free; returning null
	 * accepts the input unchanged.
	 */
	InputFilter lengthfilter = new InputFilter() { 
		private int digLength = 1;
		@Override   
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
				int dstart, int dend) { 
			CharSequence filterStr = null;
			if(!("".equals(source.toString()))) {
				String dValue = dest.toString();
				String[] splitArray = dValue.split("\\.");
				int dotIndex = dValue.indexOf(".");
				if(dotIndex != -1) {
					if(dstart > dotIndex) {
						if(splitArray.length > 1) {
							String dotValue = splitArray[1];
							// With digLength 1, diff equals the number of digits already after the
							// dot. Typing "3" after the dot of "12.5" gives diff 1 and
							// subSequence(0, 0), so the digit is dropped; "12." splits to one part
							// and still accepts its first decimal.
							int diff = (dotValue.length() + 1) - digLength;
							if(diff > 0) {
								filterStr = source.subSequence(start, end - diff);
							}
						}
					}
				}
			}

			return filterStr;
		}
	};

	@AfterViews
	void init() {
		// With no item passed, a new record defaults to type 6 and the destination owner.
		if(accountItem==null){
			accountItem = new AccountItem();
			accountItem.setItemType(6);
			accountItem.setOwnerid(destinationID);
		}
		to_currency = accountItem.getTo_Currency();
		itemType = accountItem.getItemType();
		cost = accountItem.getItemCost();
		detail = accountItem.getItemDetail();
		currency_display = accountItem.getCurrency_display();
		getActionBar().setTitle(addAccount?"添加消费记录":"修改消费记录");
		account_option.setVisibility(addAccount?View.GONE:View.VISIBLE);
		// Type choices shown in the grid, with 6 first and 0 last.
		List<AccountItemObject> content = new ArrayList<AccountItemObject>();
		content.add(new AccountItemObject(6));
		content.add(new AccountItemObject(1));
		content.add(new AccountItemObject(2));
		content.add(new AccountItemObject(3));
		content.add(new AccountItemObject(4));
		content.add(new AccountItemObject(5));
		content.add(new AccountItemObject(0));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				currency_unit_list);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUnit.setAdapter(spinnerArrayAdapter);
		// An unknown or null currency_display leaves the spinner on index 0.
		if(currency_unit_list.contains(currency_display)) {
			monetaryIndex = currency_unit_list.indexOf(currency_display);
		}
		mUnit.setSelection(monetaryIndex);

		mUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Looks up both lists at the same index, so the stored code and the label stay
				// paired.
				to_currency = currency_code_unit_list.get(position);
				currency_display = currency_unit_list.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		mAdapter = new AccountItemTypeListAdapter(this,content);
		mAdapter.setSeclection(itemType);
		grid.setAdapter(mAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ActivityUtils.hideInputMethod(WikiAddAccountActivity.this,moEditText);
				// Stores the type value, not the grid position, since the grid order differs from
				// the type numbers.
				itemType = mAdapter.getItem(position).getItemType();
				mAdapter.setSeclection(itemType);
				// Redraws the cells so the highlight moves to the new type.
				mAdapter.notifyDataSetChanged();
			}
		});
		updateDetailView();
		moEditText.setFilters(new InputFilter[]{lengthfilter});
		if(!addAccount){
			// Locale.US keeps a dot as the separator, matching the filter and the BigDecimal parse
			// on save; a cost of 12.34 shows as "12.3".
			moEditText.setText(String.format(Locale.US, "%.1f", cost));
		}
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtils.hideInputMethod(WikiAddAccountActivity.this,moEditText);
				// Returning false lets the ScrollView still handle the touch and scroll.
				return false;
			}
		});

		scrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ActivityUtils.hideInputMethod(WikiAddAccountActivity.this,moEditText);
				}
			}
		});

	}

	void updateDetailView(){

		// A null or empty detail clears the field.
		if(detail!=null&&detail.length()>0){
			detailView.setText(detail);
		}else{
			detailView.setText(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_nav_add_account, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Click(R.id.money)
	void onMoneyClick(){
		moEditText.setCursorVisible(true);
	}



	/**
	 * Hides the cursor and keyboard before opening the spinner's dropdown.
	 */
	void onUnitClick(){

		moEditText.setCursorVisible(false);
		ActivityUtils.hideInputMethod(this,moEditText);
		mUnit.performClick();
	}

	@Click(R.id.account_option)
	void onAccountOption(){
		// The update time serves as the record's key for deletion; the screen closes afterwards.
		WikiDataCache.getInstance().deleteAccountByUpDateTime(accountItem.getUpdate_time());
		finish();
	}

	@OptionsItem(R.id.action_add_account)
	void OnAddAccountClick() {
		String costStr = moEditText.getText().toString();
		// An empty amount is saved as 0.
		if(costStr==null||costStr.length()<=0){
			cost = 0;
		}else{
			try {
				BigDecimal bd = new BigDecimal(costStr);
				cost = bd.doubleValue();
			} catch (NumberFormatException e) {
				// Text such as "." fails to parse; the method returns without saving and the
				// screen stays open.
				return;
			}
		}
		accountItem.setTo_Currency(to_currency);
		accountItem.setItemType(itemType);
		accountItem.setItemCost(cost);
		// Detail is read from the view, so the user's edits are saved rather than the value loaded
		// in init.
		accountItem.setItemDetail(this.detailView.getText().toString());
		accountItem.setCurrency_display(currency_display);
		// Editing updates the stored record matched by its timestamp instead of adding a second
		// one.
		if(addAccount){
			WikiDataCache.getInstance().insertAccount(accountItem);
		}else{
			WikiDataCache.getInstance().updateAccountByTimestamp(accountItem);
		}
		MobclickAgent.onEvent(this, "add_account_bill");
		finish();
	}
}
