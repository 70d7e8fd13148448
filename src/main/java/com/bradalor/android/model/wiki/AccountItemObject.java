package com.bradalor.android.model.wiki;

import com.bradalor.android.R;

/**
 * One spending type of the account book with its sum and share of the whole. Types: 0
 * entertainment, 1 traffic, 2 food, 3 hotel, 4 tickets, 5 shopping, 6 more, 7 the total.
 */
public class AccountItemObject {

	private int itemType;
	private double totalCost;
	/**
	 * Set by the caller; nothing here derives it from totalCost.
	 */
	private float percent;

	public AccountItemObject(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * Type 6 and any unknown type fall back to the "more" label.
	 */
	public static int getSelfString(int itemType) {
		switch (itemType) {
		case 0:
			return R.string.account_type_entertainment;
		case 1:
			return R.string.account_type_traffic;
		case 2:
			return R.string.account_type_food;
		case 3:
			return R.string.account_type_hotel;
		case 4:
			return R.string.account_type_tickets;
		case 5:
			return R.string.account_type_shopping;
		case 7:
			return R.string.account_type_total;
		default:
			return R.string.account_type_more;
		}
	}

	public int getSelfString() {
		return getSelfString(itemType);
	}

	/**
	 * Keep this switch in step with getSelfString: a new type needs a case in both.
	 */
	public int getSelfDrawable() {
		switch (itemType) {
		case 0:
			return R.drawable.account_type_entertainment;
		case 1:
			return R.drawable.account_type_traffic;
		case 2:
			return R.drawable.account_type_food;
		case 3:
			return R.drawable.account_type_hotel;
		case 4:
			return R.drawable.account_type_tickets;
		case 5:
			return R.drawable.account_type_shopping;
		case 7:
			return R.drawable.account_type_total;
		default:
			return R.drawable.account_type_more;
		}
	}

	public int getItemType() {
		return itemType;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}
}
