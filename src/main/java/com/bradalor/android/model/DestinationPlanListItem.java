package com.bradalor.android.model;

import android.text.Spanned;

import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;

/**
 * A row of a plan's list. nodeType: 0 a day header, 1 a route stop, 2 a memo or the budget, 3 the
 * tips, 4 a candidate stop. dayIndex counts from 1; the closing budget and tips rows use -1.
 */
public class DestinationPlanListItem {

	public long id;
	public int nodeType;
	public int nextNodeType;
	/**
	 * Counts from 1 here, while DestinationPlanNoteLocation counts from 0; the closing budget and
	 * tips rows hold -1.
	 */
	public int dayIndex;
	public int notePosition;
	public int positionType;
	public int budget;
	/**
	 * Already spanned for display.
	 */
	public Spanned text;
	public boolean showTopMargin;
	public boolean userEntry;
	public boolean oneDayEnd;
	public String noteImageUrl;
	public String noteEntryName;
	public String attractionType;
	public long noteEntryId;
	public DestinationPOIType noteEntryType;
	public double distance;
}
