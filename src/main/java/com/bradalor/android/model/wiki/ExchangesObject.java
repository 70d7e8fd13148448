package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One exchange rate; key is the pair of currency codes as CurrencyRateItemObject.getKey builds
 * it, e.g. "USDCNY".
 */
public class ExchangesObject {

	/**
	 * getKey builds upper-case keys, so a key here in lower case would not match one.
	 */
	@Expose
	@SerializedName("key")
	private String key;
	@Expose
	@SerializedName("exchange_rate")
	private float exchange_rate;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public float getExchange_rate() {
		return exchange_rate;
	}

	public void setExchange_rate(float exchange_rate) {
		this.exchange_rate = exchange_rate;
	}
}
