package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One day of a travel plan: its memo and its stops.
 */
public class DestinationPlanDays {

	@Expose
	@SerializedName("memo")
	private String memo;
	/**
	 * Each stop is a DestinationPlanNote, in the order the answer lists them.
	 */
	@Expose
	@SerializedName("plan_nodes")
	private ArrayList<DestinationPlanNote> planNodes;

	public String getMemo() {
		return memo;
	}

	public ArrayList<DestinationPlanNote> getPlanNodes() {
		return planNodes;
	}
}
