package com.bradalor.android.model.wiki;

import com.bradalor.android.api.GsonHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One spending record of the travel account book, kept per destination (ownerid). update_time is
 * its key in the store, and the whole record is stored as the JSON text of
 * getAccountItemStringInfo, read back by setItem.
 */
public class AccountItem extends CurrencyRateItemObject {

	@Expose
	@SerializedName("owner_id")
	private long ownerid;
	/**
	 * This is the record's key in the store, so no two items should share an update time.
	 */
	@Expose
	@SerializedName("update_time")
	private long update_time;
	@Expose
	@SerializedName("item_type")
	private int itemType;
	@Expose
	@SerializedName("item_cost")
	private double itemCost;
	@Expose
	@SerializedName("item_detail")
	private String itemDetail;
	/**
	 * No setter exists, so this is only ever set by reading JSON in setItem.
	 */
	@Expose
	@SerializedName("fake_item")
	private boolean fakeItem;

	/**
	 * The inverse of getAccountItemStringInfo: it parses text that method wrote back into an item.
	 */
	public static AccountItem setItem(String info) {
		return GsonHelper.jsonToType(info, AccountItem.class);
	}

	/**
	 * Serializes with the shared Gson instance, so the inherited currency fields go into the same
	 * text.
	 */
	public String getAccountItemStringInfo() {
		return GsonHelper.getGsonInstance().toJson(this);
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public double getItemCost() {
		return itemCost;
	}

	public void setItemCost(double itemCost) {
		this.itemCost = itemCost;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}

	public boolean isFakeItem() {
		return fakeItem;
	}
}
