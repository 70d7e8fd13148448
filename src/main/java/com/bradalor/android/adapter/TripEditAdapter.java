/*
 * Flattens a trip into day rows and node rows for a draggable edit list. setTrip rebuilds mItems
 * as each TripDay followed by its nodes from index 1, because a day's first node is shown inside
 * the day row as its default node. getView builds a YouJiTripDayView or a YouJiNodeView by row
 * type and sends title clicks, node title long clicks and grid note clicks to the
 * OperationListener. isDefaultNode is true only for calls from a day row's default node.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.youji.YouJiDraggableListView;
import com.bradalor.android.customview.youji.YouJiNodeView;
import com.bradalor.android.customview.youji.YouJiTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.draggablegridview.customview.DraggableGridView;

import java.util.ArrayList;
import java.util.List;

public class TripEditAdapter extends BaseAdapter {
	/**
	 * View type ids must stay in the range 0 to getViewTypeCount() - 1.
	 */
	static final private int VIEW_TYPE_TIME = 0;
	static final private int VIEW_TYPE_NODE = 1;

	Context mContext;
	BradaLorApplication mApplication;
	Trip mTrip;
	List<Object> mItems;
	LayoutInflater mInflater;
	YouJiDraggableListView mListView;

	OperationListener operationListener;

	public TripEditAdapter(Context context, BradaLorApplication application, Trip trip,
			YouJiDraggableListView listview) {
		this.mContext = context;
		this.mApplication = application;

		this.mItems = new ArrayList<Object>();
		this.mListView = listview;

		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTrip(trip);
	}

	public void setTrip(Trip trip) {
		this.mTrip = trip;
		// Cleared first, so a null trip leaves the list empty.
		mItems.clear();
		if (trip != null) {
			for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = (TripDay) trip.getCurrentTripDayList().get(i);
				mItems.add(tripDay);
				// Starts at 1 because node 0 is drawn inside the day row. Example: a day with
				// nodes [A, B, C] adds the day, then B and C.
				for (int j = 1; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = (Node) tripDay.getCurrentNodeList().get(j);
					mItems.add(node);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		// Anything that is not a TripDay is treated as a node row.
		return (obj instanceof TripDay) ? VIEW_TYPE_TIME : VIEW_TYPE_NODE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		Object obj = getItem(position);
		int viewType = getItemViewType(position);
		View retView = null;

		switch (viewType) {
		case VIEW_TYPE_NODE:

			// The view type keeps a recycled view of this type a YouJiNodeView.
			if (view == null) {
				view = new YouJiNodeView(mContext);
			}
			retView = view;
			if (obj instanceof Node) {
				final Node node = (Node) obj;
				final TripDay day = TripHelper.getTripDayOfNode(this.mTrip, node);
				final YouJiNodeView nodeView = (YouJiNodeView) view;
				nodeView.setApplication(mApplication);
				nodeView.setIsDefaultNode(false);
				nodeView.setNode(mTrip, node);
				nodeView.setDragParent(this.mListView);

				// The divider is hidden only after a day's last node. Example: in [A, B, C], B at
				// index 1 shows it, and C at index 2 hides it.
				int CurDayNodeIndex = day.getCurrentNodeList().indexOf(node);
				nodeView.setContentDividerVisibility(
						CurDayNodeIndex != day.getCurrentNodeList().size() - 1);

				// Handlers are attached at bind time, so a listener set later affects only views
				// bound after that.
				if (operationListener != null) {
					nodeView.getNodeContentView().setOnItemClickListener(
							new DraggableGridView.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									// The note is looked up from the grid when clicked, so it
									// follows any reordering done by dragging.
									Note n = nodeView.getNodeContentView()
											.getNote(position);
									operationListener.onGridNoteItemClick(view,
											position, n);
								}
							});

					// set title click and long click
					nodeView.getNodeTitleView().setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									operationListener.onNodeTitleLongClick(view,
											day, node, false);
									// Returning true consumes the long press, so no ordinary click
									// follows it.
									return true;
								}
							});
					nodeView.getNodeTitleView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									operationListener.onNodeTitleClick(view, day,
											node, false);
								}
							});
				}

			}
			break;

		case VIEW_TYPE_TIME:
			if (view == null) {
				view = new YouJiTripDayView(mContext);
			}
			retView = view;
			final YouJiTripDayView timeView = (YouJiTripDayView) view;
			timeView.setApplication(mApplication);
			timeView.setDragParent(this.mListView);
			final TripDay curDay = (TripDay) obj;
			// Stays null for a day without nodes, and the title click then reports a null node.
			Node defaultNode = null;
			if (curDay.getCurrentNodeList() != null
					&& curDay.getCurrentNodeList().size() > 0) {
				defaultNode = (Node) curDay.getCurrentNodeList().get(0);
			}
			final Node node = defaultNode;

			if (obj instanceof TripDay) {
				timeView.setTripDay(mTrip, curDay);
			}

			if (operationListener != null) {

				timeView.getDefaultYoujiNodeView().getNodeTitleView()
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								operationListener.onNodeTitleClick(view, curDay,
										node, true);
							}
						});

				timeView.getDefaultYoujiNodeView().getNodeContentView()
						.setOnItemClickListener(new DraggableGridView.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								Note n = timeView.getDefaultYoujiNodeView()
										.getNodeContentView().getNote(position);
								operationListener.onGridNoteItemClick(view,
										position, n);
							}
						});
			}
			break;
		}
		return retView;
	}

	/**
	 * Also true when mItems is null or position is past the last index.
	 */
	private boolean isLastTripItem(int position) {
		boolean r = true;
		if (mItems != null) {
			int itemNum = mItems.size();
			r = (position >= itemNum - 1);
		}
		return r;
	}

	public void setOperationListener(OperationListener opl) {
		this.operationListener = opl;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * isDefaultNode tells whether the node is a day's first node, shown inside the day row.
	 */
	public interface OperationListener {
		public void onNodeTitleClick(View view, TripDay tripDay, Node node,
				boolean isDefaultNode);

		public void onNodeTitleLongClick(View view, TripDay curDay, Node node,
				boolean isDefaultNode);

		public void onGridNoteItemClick(View view, int position, Note n);
	}
}
