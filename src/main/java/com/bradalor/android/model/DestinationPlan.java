package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A travel plan of a destination: its days of stops, budget and tips, and the trip it was made
 * from.
 */
public class DestinationPlan {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("image_url")
	private String image_url;
	/**
	 * Counts as the server sends them; they are not checked against planDays.
	 */
	@Expose
	@SerializedName("plan_days_count")
	private int planDaysCount;
	@Expose
	@SerializedName("plan_nodes_count")
	private int planNodesCount;
	/**
	 * A whole number; budgetDescription holds the text that goes with it.
	 */
	@Expose
	@SerializedName("budget")
	private int budget;
	@Expose
	@SerializedName("budget_description")
	private String budgetDescription;
	@Expose
	@SerializedName("tips")
	private String tips;
	/**
	 * Days in the order the answer lists them; null when absent.
	 */
	@Expose
	@SerializedName("plan_days")
	private ArrayList<DestinationPlanDays> planDays;
	/**
	 * The trip the plan was made from; null if the answer has none.
	 */
	@Expose
	@SerializedName("trip")
	private DestinationTripTagTrip trip;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getPlanDaysCount() {
		return planDaysCount;
	}

	public int getPlanNodesCount() {
		return planNodesCount;
	}

	public int getBudget() {
		return budget;
	}

	public String getBudgetDescription() {
		return budgetDescription;
	}

	public String getTips() {
		return tips;
	}

	public ArrayList<DestinationPlanDays> getPlanDays() {
		return planDays;
	}

	public DestinationTripTagTrip getTrip() {
		return trip;
	}
}
