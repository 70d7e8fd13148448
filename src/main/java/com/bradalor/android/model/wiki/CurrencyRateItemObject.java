package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An amount's currency (to_currency) and the currency it is converted from (from_currency).
 * getKey names the rate between them as the stored rates are named: "same" when they are one
 * currency, else the two codes joined, e.g. "USDCNY".
 */
public class CurrencyRateItemObject implements Serializable {

	@Expose
	@SerializedName("from_currency")
	private String from_Currency;
	@Expose
	@SerializedName("to_currency")
	private String to_Currency;
	@Expose
	@SerializedName("currency_display")
	private String currency_display;
	private int nationalFlag;

	public String getFrom_Currency() {
		return from_Currency;
	}

	public void setFrom_Currency(String from_Currency) {
		this.from_Currency = from_Currency;
	}

	public String getTo_Currency() {
		return to_Currency;
	}

	public void setTo_Currency(String to_Currency) {
		this.to_Currency = to_Currency;
	}

	public String getCurrency_display() {
		return currency_display;
	}

	public void setCurrency_display(String currency_display) {
		this.currency_display = currency_display;
	}

	public int getNationalFlag() {
		return nationalFlag;
	}

	public void setNationalFlag(int nationalFlag) {
		this.nationalFlag = nationalFlag;
	}

	/**
	 * From "usd" to "cny" gives "USDCNY". From "EUR" to "eur" gives "same", because case is
	 * ignored.
	 */
	public String getKey() {
		if (from_Currency != null && from_Currency.equalsIgnoreCase(to_Currency)) {
			return "same";
		}
		// A null from_Currency never gives "same"; it joins as "null", e.g. "NULLCNY".
		return (from_Currency + to_Currency).toUpperCase();
	}
}
