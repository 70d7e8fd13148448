package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A destination's guide: its tips and its weather by month.
 */
public class DestinationTips {

	@Expose
	@SerializedName("name_zh_cn")
	private String nameCN;
	@Expose
	@SerializedName("tips")
	private ArrayList<DestinationTipItem> tips;
	/**
	 * Kept in the order the answer gives; null when absent.
	 */
	@Expose
	@SerializedName("weather")
	private ArrayList<DestinationWeather> weather;

	public String getNameCN() {
		return nameCN;
	}

	public ArrayList<DestinationTipItem> getTips() {
		return tips;
	}

	public ArrayList<DestinationWeather> getWeather() {
		return weather;
	}
}
