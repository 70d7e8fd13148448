package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The weather of one month at a destination.
 */
public class DestinationWeather {

	/**
	 * Fields absent from the JSON stay 0, so a month with no data looks like zero rain days and 0
	 * degrees.
	 */
	@Expose
	@SerializedName("rain_days")
	private int rainDays;
	@Expose
	@SerializedName("min_temperature")
	private int minTemperature;
	@Expose
	@SerializedName("max_temperature")
	private int maxTemperature;

	public int getRainDays() {
		return rainDays;
	}

	public int getMinTemperature() {
		return minTemperature;
	}

	public int getMaxTemperature() {
		return maxTemperature;
	}
}
