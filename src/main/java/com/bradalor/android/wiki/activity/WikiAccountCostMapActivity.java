/*
 * Builds a per-category spending summary for one destination from the records in WikiDataCache,
 * with every amount converted by a stored exchange rate. Everything happens once, in init after
 * the views are injected: it sums the converted costs into currencyMap by item type and into a
 * running grand total. It then fills one AccountItemObject per type with its summed cost and its
 * share of that total, and hands the list to AccountMapListAdapter. The onResume hook calls
 * updateView, whose body is empty.
 */
package com.bradalor.android.wiki.activity;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.AccountItem;
import com.bradalor.android.model.wiki.AccountItemObject;
import com.bradalor.android.wiki.adapter.AccountMapListAdapter;
import com.bradalor.android.wiki.database.WikiDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_account_cost_layout)
public class WikiAccountCostMapActivity extends BaseBackActivity{


	@ViewById(android.R.id.list)
	ListView mListView;
	@Extra("destinationid")
	long destinationID;

	@Extra("country_name")
	String country_name;
	@Extra("currency_code")
	String currency_code;
	/**
	 * Maps an item type to the sum of its converted costs; it is filled in init and read back when
	 * the rows are built.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, Double> currencyMap = new HashMap<Integer, Double>();
	AccountItemObject entertainmentItem;
	AccountItemObject shoppingItem;
	AccountItemObject foodItem;
	AccountItemObject hotelItem;
	AccountItemObject trafficItem;
	AccountItemObject moreItem;
	AccountItemObject ticketsItem;
	AccountItemObject totalItem;
	
	@Extra("currency_display")
	String currency_display;
	

	AccountMapListAdapter mAdapter;

	String[] currency_unit;


	@AfterViews
	void init(){
		getActionBar().setTitle("消费统计");
		List<AccountItem> listItems = WikiDataCache.getInstance().getAllAccountData(destinationID);
		double totalCount = 0;
		for (AccountItem accountItem : listItems) {
			// Only the loaded in-memory objects get their currency fields changed here, so each
			// one is relabelled as converted into CNY.
			accountItem.setFrom_Currency(accountItem.getTo_Currency());
			accountItem.setTo_Currency("CNY");
			float rate = SharedPreferencesManager.getInstance().getExchangeRateByCurrencyCode(accountItem.getKey());
			int unit = accountItem.getItemType();
			// Worked example: a type-3 item of 100 at rate 1.0 and a type-2 item of 50 at rate 2.0
			// add 100 to each type, so totalCount ends at 200.
			double currentUnit = accountItem.getItemCost()*rate;
			totalCount += currentUnit;
			if (currencyMap.containsKey(unit)) {
				double total = currencyMap.get(unit)+currentUnit;
				currencyMap.put(unit,total);
			} else {
				currencyMap.put(unit,currentUnit);
			}
		}
		currency_unit = this.getResources().getStringArray(
				R.array.currency_unit_fullname);
		
		ArrayList<AccountItemObject> content = new ArrayList<AccountItemObject>();
		entertainmentItem = new AccountItemObject(0);
		trafficItem = new AccountItemObject(1);
		foodItem = new AccountItemObject(2);
		hotelItem = new AccountItemObject(3);
		ticketsItem = new AccountItemObject(4);
		shoppingItem = new AccountItemObject(5);
		moreItem = new AccountItemObject(6);
		// Type 7 is the summary row.
		totalItem = new AccountItemObject(7);
		// The order of these adds is the order of the rows on screen, not the order of the type
		// numbers.
		content.add(hotelItem);
		content.add(trafficItem);
		content.add(foodItem);
		content.add(ticketsItem);
		content.add(entertainmentItem);
		content.add(shoppingItem);
		content.add(moreItem);
		content.add(totalItem);
		for (AccountItemObject accounItemObject : content) {
			double total = 0;
			// A type with no records gets 0 instead of a missing value.
			if (currencyMap.containsKey(accounItemObject.getItemType())) {
				total = currencyMap.get(accounItemObject.getItemType());
			}
			accounItemObject.setTotalCost(total);
			// With the numbers above, the hotel row gets 100/200 = 0.5. When there are no records,
			// the division is 0/0, which gives NaN, and the next line stores 0 instead.
			float value = (float) (total/totalCount);
			accounItemObject.setPercent(Float.isNaN(value)?0:value);
		}
		// The summary row's cost is replaced by the grand total only after the loop has already
		// set its percent from the map lookup.
		totalItem.setTotalCost(totalCount);
		mAdapter = new AccountMapListAdapter(this,content);
		mListView.setDividerHeight(0);
		mListView.setPadding(0, 0, 0, 0);
		
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateView();
	}


	
	void updateView(){
		
		
	}
	
	
	
	

}
