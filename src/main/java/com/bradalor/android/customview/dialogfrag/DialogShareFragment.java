package com.bradalor.android.customview.dialogfrag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.bradalor.android.R;

/**
 * Picks where to share: one row per service of the array share_services, whose index is the
 * item's type (2 and 3 QQ, 4 and 5 WeChat, the others through the user's linked accounts).
 */
public class DialogShareFragment extends DialogFragment {
	OnContentSelectedListener mOnContentSelectedListener;

	public void setOnContentSetListener(OnContentSelectedListener l) {
		mOnContentSelectedListener = l;
	}

	public void show(FragmentManager manager) {
		show(manager, "DialogShareFragment");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The array order is the contract. An item's type is its index, so reordering
		// share_services changes which service each type means.
		final String[] names = getResources().getStringArray(R.array.share_services);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.share_title_default)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnContentSelectedListener != null) {
							// which is the row index, so it always lies within names.
							mOnContentSelectedListener.onItemSelected(new Item(which, names[which]));
						}
					}
				})
				.create();
	}

	public static class Item {
		public int type;
		public String name;

		public Item(int type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	public interface OnContentSelectedListener {
		void onItemSelected(Item item);
	}
}
