/*
 * Shows an amount typed on a keypad against four currency rows: the destination's currency, CNY,
 * USD and EUR. init builds the rows and the Calculator. Each key press changes the calculator's
 * expression, then updateOutput parses it and passes the amount and the selected row's currency to
 * the adapter, which redraws every row. A long press on delete and the adapter's touch callback
 * both clear the input.
 */
package com.bradalor.android.wiki.activity;

import android.view.View;
import android.widget.ListView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.model.wiki.CurrencyRateItemObject;
import com.bradalor.android.wiki.adapter.RateCountyListAdapter;
import com.bradalor.android.wiki.logic.Calculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_exchange_rate_layout)
public class WikiExchangeRateActivity extends BaseBackActivity implements RateCountyListAdapter.TouchEventCallBackImpl {
	
	@ViewById(android.R.id.list)
	ListView mListView;
	RateCountyListAdapter mAdapter;
	
	@Extra("country_name")
	String country_name;
	@Extra("currency_code")
	String currency_code;
	@Extra("currency_display")
	String currency_display;
	
	@Extra("destinationid")
	long destinationID;
	
	CurrencyRateItemObject currentItem;
	CurrencyRateItemObject cnyItem;
	CurrencyRateItemObject usdItem;
	CurrencyRateItemObject eurItem;
	
	@AfterViews
	void init() {
		getActionBar().setTitle("实时汇率");
		
		String packageName = getPackageName();
		int resId = 0;
		try {
			// The flag drawable name is the lowercased country name without underscores or
			// hyphens, so United-States becomes unitedstates. getIdentifier returns 0 when no such
			// drawable exists, and an exception here also leaves 0.
			resId = this.getResources().getIdentifier(country_name.toLowerCase().replace("_", "").replace("-",""), "drawable", packageName);
		} catch(Exception e) {}
		
		calculator = new Calculator(WikiExchangeRateActivity.this);
		calculator.setIntegerBitLength(10);
		
		ArrayList<CurrencyRateItemObject> contents = new ArrayList<CurrencyRateItemObject>();
		// The destination row goes from and to its own currency. Every row starts from
		// currency_code until updateOutput rewrites it.
		currentItem = new CurrencyRateItemObject();
		currentItem.setTo_Currency(currency_code);
		currentItem.setNationalFlag(resId);
		currentItem.setCurrency_display(currency_display);
		currentItem.setFrom_Currency(currency_code);
		
		cnyItem = new CurrencyRateItemObject();
		cnyItem.setCurrency_display("人民币");
		cnyItem.setTo_Currency("CNY");
		cnyItem.setNationalFlag(R.drawable.china);
		cnyItem.setFrom_Currency(currency_code);
		
		usdItem = new CurrencyRateItemObject();
		usdItem.setCurrency_display("美元");
		usdItem.setTo_Currency("USD");
		usdItem.setNationalFlag(R.drawable.unitedstates);
		usdItem.setFrom_Currency(currency_code);
		
		eurItem = new CurrencyRateItemObject();
		eurItem.setCurrency_display("欧元");
		eurItem.setTo_Currency("EUR");
		eurItem.setNationalFlag(R.drawable.europe);
		eurItem.setFrom_Currency(currency_code);
		
		contents.add(currentItem);
		contents.add(cnyItem);
		contents.add(usdItem);
		contents.add(eurItem);
		
		mAdapter = new RateCountyListAdapter(this, contents);
		mAdapter.setListener(this);
		// Row 0, the destination currency, is selected at start.
		mAdapter.setSelectIndex(0);
		
		mListView.setDividerHeight(0);	
		mListView.setPadding(0 ,0 ,0, 0);	
		mListView.setAdapter(mAdapter);
	}

	Calculator calculator;
	
	/**
	 * A long press on delete clears the whole input, while a short press reaches selectRightArrow
	 * through onButtonClick.
	 */
	@LongClick(R.id.delete)
	void onDeleteLongClick() {
		calculator.selectAc();
		updateOutput();
	}
	
	/**
	 * Maps each keypad view id to a calculator call. updateOutput runs even for a null view or an
	 * unmatched id.
	 */
	public void onButtonClick(View v){
	    if (v != null) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.one:
			calculator.selectDigit(1);
			break;
		case R.id.two:
			calculator.selectDigit(2);
			break;
		case R.id.three:
			calculator.selectDigit(3);
			break;
		case R.id.four:
			calculator.selectDigit(4);
			break;
		case R.id.five:
			calculator.selectDigit(5);
			break;
		case R.id.six:
			calculator.selectDigit(6);
			break;
		case R.id.seven:
			calculator.selectDigit(7);
			break;
		case R.id.eight:
			calculator.selectDigit(8);
			break;
		case R.id.nine:
			calculator.selectDigit(9);
			break;
		case R.id.zero:
			calculator.selectDigit(0);
			break;
		case R.id.delete:
			calculator.selectRightArrow();
			break;
		case R.id.dot:
			calculator.selectDecimal();
			break;
		default:
			break;
		}
	    }
		
		updateOutput();
	}

	private void updateOutput() {
		String str = calculator.getExpression();
		double totalCost = 0;
		// Null, empty or unparseable text counts as 0. BigDecimal accepts a trailing dot, so the
		// expression 12. gives 12.0.
		if(str != null && str.length() > 0) {
			try {
				BigDecimal jbResult = new BigDecimal(str);
				totalCost = jbResult.doubleValue();
			} catch (NumberFormatException e){}
		}
		
		mAdapter.setTotalCost(totalCost);
		
		int si = mAdapter.getSelectIndex();
		CurrencyRateItemObject selectedItem = mAdapter.getItem(si);
		
		// Every row's source currency becomes the selected row's target. For example, selecting
		// the USD row sets all four source currencies to USD, so the typed amount is read in that
		// currency.
		String selectedCurrencyName = selectedItem.getTo_Currency();
		List<CurrencyRateItemObject> list = mAdapter.getContents();
		for (CurrencyRateItemObject currencyRateItemObject : list) {
			currencyRateItemObject.setFrom_Currency(selectedCurrencyName);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTouchCallBack() {
		calculator.selectAc();
		updateOutput();
	}
}
