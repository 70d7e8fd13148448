/*
 * Presents a trip as one flat drag-and-sort list. Each day becomes a header row, and each of the
 * day's nodes after its first becomes a row beneath it. getCount, getItem, isEnabled and
 * getItemViewType each walk the trip's current day list with the same position counter, so they
 * must agree on that layout. On a drop, drop maps list positions back to a source day, a target
 * day and an index within that day, then persists the node's new row order and day. A source day
 * left empty is removed along with DeleteInfo records for remote ids, the remaining days are
 * renumbered and the list is refreshed.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.DeleteInfo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.RowOrderHelper;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Date;
import java.util.List;

public class TripSortPlaceAdapter extends BaseAdapter implements DragSortListView.DropListener  {

	Context mContext;
	BradaLorApplication mApplication;
	Trip mTrip;

	int mContentPaddingHorizontal;
	int mItemPaddingVertical;

	private LayoutInflater mInflater;

	/**
	 * View type ids returned by getItemViewType, one for day rows and one for node rows.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_DRAG_ITEM = 1;

	public TripSortPlaceAdapter(Context context,
			BradaLorApplication application, Trip trip) {
		super();
		mContext = context;
		mApplication = application;
		mTrip = trip;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContentPaddingHorizontal = context.getResources()
				.getDimensionPixelSize(
						R.dimen.edit_trip_content_paddingHorizontal);
		mItemPaddingVertical = context.getResources().getDimensionPixelSize(
				R.dimen.edit_trip_sort_item_paddingVertical);
	}

	/**
	 * Positions refer to the flattened list; to is where the row ends up once it has been taken
	 * out of from, and from is expected to be a node row.
	 */
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			// getTripDay looks above a position, so for from it yields the node's own day, and for
			// to the day of the row just above the landing spot.
			TripDay fromTripDay = getTripDay(from);
			TripDay toTripDay = getTripDay(to);
			int fromDayIndex = getIndex(fromTripDay);
			int toDayIndex = getIndex(toTripDay);

			// Moving down, every row after from shifts up once it is removed, so the row above the
			// landing spot is original row to, whose day is found by scanning from to + 1.
			// Example: rows A(0) a1(1) a2(2) B(3) b1(4), dropping 1 at 4 resolves to B at index 3.
			if (from < to && toDayIndex >= fromDayIndex) {
				toTripDay = getTripDay(to + 1);
				toDayIndex = getIndex(toTripDay);
			}

			// The day row stands for the day's first node, so row toDayIndex + k is node k. If the
			// source day lies above, the removal shifted the target's rows up by one, hence the
			// increment. In the example 4 - 3 + 1 gives 2, so B becomes [b0, b1, a1], matching
			// final rows A a2 B b1 a1.
			int toInTripDay = (to - toDayIndex);
			if (fromDayIndex < toDayIndex) {
				toInTripDay++;
			}

			Node node = (Node) getItem(from);
			// The node leaves the source list before its row order is computed and joins the
			// target list only at the very end, so reOrder sees the target list without it.
			fromTripDay.getCurrentNodeList().remove(node);

			List<Node> nodeList = toTripDay.getCurrentNodeList();

			node.setRowOrder(RowOrderHelper.reOrder(
					mApplication.getDaoSession(), nodeList, toInTripDay));
			node.setTripDayId(toTripDay.getId());
			node.setUpdatedAt(DateUtils.currentSeconds());
			mApplication.getDaoSession().update(node);
			// a day left empty (or holding only its default node without notes) is removed
			if (fromTripDay.getCurrentNodeList().size() == 0
					|| (fromTripDay.getCurrentNodeList().size() == 1 && fromTripDay
							.getCurrentNodeList().get(0).getCurrentNoteList()
							.size() <= 0)) {

				// The single remaining node is deleted; when it has a nonzero remote id, a
				// DeleteInfo of type Node is stored for this trip.
				if (fromTripDay.getCurrentNodeList().size() == 1) {
					Node defaultNode = fromTripDay.getCurrentNodeList().get(0);
					mApplication.getDaoSession().delete(defaultNode);
					fromTripDay.getCurrentNodeList().remove(defaultNode);
					if (defaultNode.getRemoteId() != null
							&& defaultNode.getRemoteId() != 0) {
						DeleteInfo delInfo = new DeleteInfo();
						delInfo.setDeletedId(defaultNode.getRemoteId());
						delInfo.setType("Node");
						delInfo.setTripId(mTrip.getId());
						mApplication.getDaoSession().insert(delInfo);
					}
				}
				// The day itself follows the same pattern, recorded with type TripDay.
				mApplication.getDaoSession().delete(fromTripDay);
				mTrip.getCurrentTripDayList().remove(fromTripDay);
				if (fromTripDay.getRemoteId() != null
						&& fromTripDay.getRemoteId() != 0) {
					DeleteInfo delInfo = new DeleteInfo();
					delInfo.setDeletedId(fromTripDay.getRemoteId());
					delInfo.setType("TripDay");
					delInfo.setTripId(mTrip.getId());
					mApplication.getDaoSession().insert(delInfo);
				}

				// Days are renumbered. Undated days count 1, 2, … in order. A dated day gets the
				// undated count so far plus its day counted from the first dated day (that one is 1);
				// for example, [undated, D, D+2] gives 1, 2, 4. The start date comes from the first
				// day even if that day is undated.
				List<TripDay> tripDays = mTrip.getCurrentTripDayList();
				int noDateSize = 0;
				Date firstDate = null;
				for (int i = 0; i < tripDays.size(); i++) {
					TripDay day = tripDays.get(i);
					if (i == 0) {
						// The start date is copied from the first day even when it is null.
						mTrip.setStartDate(day.getTripDate());
					}
					if (day.getTripDate() == null) {
						noDateSize++;
						day.setDay(noDateSize);
						mApplication.getDaoSession().update(day);
					} else {
						if (firstDate == null) {
							firstDate = day.getTripDate();
						}
						// Dated days are written only when their number changes, undated days on
						// every pass.
						int oldDays = day.getDay();
						int newDays = noDateSize
								+ DateUtils.daysBetween(firstDate, day.getTripDate());
						if (oldDays != newDays) {
							day.setDay(newDays);
							mApplication.getDaoSession().update(day);
						}
					}
				}
				// The end date is the last day's date, and null once no days remain.
				if (mTrip.getCurrentTripDayList().size() > 0) {
					mTrip.setEndDate(mTrip.getCurrentTripDayList().get(
							mTrip.getCurrentTripDayList().size() - 1)
							.getTripDate());
				} else {
					mTrip.setEndDate(null);
				}
			}
			// The trip timestamp is updated on every move, not only when a day was removed.
			mTrip.setUpdatedAt(DateUtils.currentSeconds());
			mApplication.getDaoSession().update(mTrip);

			// Inserting at the computed index and notifying makes every position-based method
			// recount from the new lists.
			toTripDay.getCurrentNodeList().add(toInTripDay, node);
			notifyDataSetChanged();
		}
	}

	/**
	 * Compares with equals against each row via getItem, which itself walks the days, so the cost
	 * grows with the square of the row count; -1 when absent.
	 */
	public int getIndex(Object o) {
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			Object obj = getItem(i);
			if (o.equals(obj)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans backwards starting at the row before position; null when no day lies above, as for
	 * position 0.
	 */
	private TripDay getTripDay(int position) {
		int i = position;
		i--;
		TripDay tDay = null;
		while (i >= 0) {
			Object obj = getItem(i);
			if (obj instanceof TripDay) {
				tDay = (TripDay) obj;
				break;
			}
			i--;
		}
		return tDay;
	}

	// one row per day plus one per node after the day's first node
	public int getCount() {
		// Example: days with 3, 1 and 0 nodes give 3 + 2 + 0 + 0 = 5 rows.
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> tDayList = mTrip.getCurrentTripDayList();
			int size = tDayList.size();
			for (int i = 0; i < tDayList.size(); i++) {
				List<Node> nodeList = tDayList.get(i).getCurrentNodeList();
				size += Math.max(0, nodeList.size() - 1);
			}
			return size;
		} else {
			return 0;
		}
	}

	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Only node rows are enabled. The inner loop increments before comparing, so a day's own
	 * position is never matched there and yields false once current passes it; positions past the
	 * end also give false.
	 */
	public boolean isEnabled(int position) {
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> tDayList = mTrip.getCurrentTripDayList();
			int current = 0;
			for (int i = 0; i < tDayList.size(); i++) {
				List<Node> nodeList = tDayList.get(i).getCurrentNodeList();
				if (nodeList != null) {
					for (int j = 1; j < nodeList.size(); j++) {
						current++;
						if (current == position) {
							return true;
						}
						if (current > position) {
							return false;
						}
					}
				}
				current++;

			}
		}
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Day i's row is followed by its nodes from index 1; node 0 has no row of its own. Past the
	 * end the result is null.
	 */
	public Object getItem(int position) {
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> tDayList = mTrip.getCurrentTripDayList();
			int current = 0;
			for (int i = 0; i < tDayList.size(); i++) {
				if (current == position) {
					return tDayList.get(i);
				}
				current++;
				List<Node> nodeList = tDayList.get(i).getCurrentNodeList();
				if (nodeList != null) {
					for (int j = 1; j < nodeList.size(); j++) {
						if (current == position) {
							return nodeList.get(j);
						}
						current++;
					}
				}

			}
		}
		return null;
	}

	/**
	 * Ids are positions, so they change after every drop.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on each call without a parent; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Object value = getItem(position);
		View v = null;
		if (value instanceof Node) {
			Node node = (Node) value;

			final View titleView = mInflater.inflate(
					R.layout.sort_node_list_item_handle, null);

			ImageView locationView = (ImageView) titleView
					.findViewById(R.id.edit_trip_item_location_icon);
			TextView locationText = (TextView) titleView
					.findViewById(R.id.edit_trip_item_location_text);
			locationText.setText(node.getEntryName());
			// A null user-entry flag counts as false.
			locationView.setImageResource(TripHelper.getNodeTypeIconRes64(
					node.getEntryType(), node.getAttractionType(), node
							.getUserEntry() == null ? false : node
							.getUserEntry()));
			v = titleView;
		} else if (value instanceof TripDay) {
			TripDay tDay = (TripDay) value;
			final View timeView = mInflater.inflate(R.layout.edit_trip_item_time, null);
			TextView dayView = (TextView) timeView
					.findViewById(R.id.edit_trip_item_time_day);
			TextView dateView = (TextView) timeView
					.findViewById(R.id.edit_trip_item_time_date);
			int day = tDay.getDay();
			// The day number fills the edit_trip_days format string.
			dayView.setText(String.format(
					mContext.getString(R.string.edit_trip_days), day));
			dateView.setText(DateUtils.shortString(mContext,
					tDay.getTripDate()));
			v = timeView;
		}
		// Rows inflated without a parent carry no layout params, so full width and wrapped height
		// are set here.
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return v;
	}

	/**
	 * Returns TYPE_SECTION for day rows. Node rows and out-of-range positions return TYPE_DRAG_ITEM.
	 */
	@Override
	public int getItemViewType(int position) {

		// Uses the same walk as isEnabled, except that each day's position is checked before its
		// nodes are counted.
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> tDayList = mTrip.getCurrentTripDayList();
			int current = 0;
			for (int i = 0; i < tDayList.size(); i++) {
				if (current == position) {
					return TYPE_SECTION;
				}
				List<Node> nodeList = tDayList.get(i).getCurrentNodeList();
				if (nodeList != null) {
					for (int j = 1; j < nodeList.size(); j++) {
						current++;
						if (current == position) {
							return TYPE_DRAG_ITEM;
						}
					}
				}
				current++;

			}
		}
		return TYPE_DRAG_ITEM;
	}
}
