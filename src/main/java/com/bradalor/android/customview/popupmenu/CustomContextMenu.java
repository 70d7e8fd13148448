package com.bradalor.android.customview.popupmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down list of menu items under the view that opened it, with the current item marked.
 * Picking an item closes the list and reports the item and that view.
 */
public class CustomContextMenu {
	Context mContext;
	OnCustomMenuItemClickListener mOnMenuItemClickListener;
	int mBackgroundRes;
	int mSelectedBackgroundRes;

	public CustomContextMenu(Context context) {
		mContext = context;
	}

	public void setOnMenuItemClickListener(OnCustomMenuItemClickListener l) {
		mOnMenuItemClickListener = l;
	}

	/**
	 * The drawables behind the whole list and behind the current item.
	 */
	public void setBackground(int backgroundRes, int selectedBackgroundRes) {
		mBackgroundRes = backgroundRes;
		mSelectedBackgroundRes = selectedBackgroundRes;
	}

	/**
	 * Shows the items, not the menu resource, in a list of the given size, offset downwards by
	 * yOffset and scrolled to the selected position.
	 */
	public void show(final View anchor, int menuRes, int width, int height, int yOffset,
			final List<CustomMenuItem> items, final int selection) {
		ListView listView = new ListView(mContext);
		// Row text comes from getZH_CNName, not toString, so an item with no name shows an empty
		// row.
		listView.setAdapter(new ArrayAdapter<CustomMenuItem>(mContext, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getZH_CNName());
				// Rows are recycled, so every row that is not the selection is reset to no
				// background.
				view.setBackgroundResource(position == selection ? mSelectedBackgroundRes : 0);
				return view;
			}
		});
		// Focusable, so the list takes key and touch input while the window is shown.
		final PopupWindow popupWindow = new PopupWindow(listView, width, height, true);
		// With resource 0, no drawable is looked up and the window keeps no background.
		if (mBackgroundRes != 0) {
			popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(mBackgroundRes));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the listener runs, so the listener may open another menu.
				popupWindow.dismiss();
				if (mOnMenuItemClickListener != null) {
					// position indexes items directly, because the adapter holds this same list.
					mOnMenuItemClickListener.onMenuItemClick(items.get(position), anchor);
				}
			}
		});
		// Scrolls so the current item is in view when the list opens.
		listView.setSelection(selection);
		popupWindow.showAsDropDown(anchor, 0, yOffset);
	}

	public interface OnCustomMenuItemClickListener {
		void onMenuItemClick(CustomMenuItem item, View actionview);
	}
}
