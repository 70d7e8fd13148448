package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The toolbox facts of a destination: its country, language, currency, today's temperatures and
 * local time.
 */
public class Chest {

	@Expose
	@SerializedName("language_code")
	private String languageCode;
	@Expose
	@SerializedName("country_name")
	private String country_name;
	@Expose
	@SerializedName("currency_code")
	private String currency_code;
	/**
	 * The text shown for the currency, kept apart from its code.
	 */
	@Expose
	@SerializedName("currency_display")
	private String currency_display;
	/**
	 * Temperatures and local time stay as the server's text; nothing here parses or converts them.
	 */
	@Expose
	@SerializedName("temp_min")
	private String tempMin;
	@Expose
	@SerializedName("temp_max")
	private String tempMax;
	@Expose
	@SerializedName("current_time")
	private String currentTime;

	public String getLanguageCode() {
		return languageCode;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getCurrency_code() {
		return currency_code;
	}

	public String getCurrency_display() {
		return currency_display;
	}

	public String getTempMin() {
		return tempMin;
	}

	public String getTempMax() {
		return tempMax;
	}

	public String getCurrentTime() {
		return currentTime;
	}
}
