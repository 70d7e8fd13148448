package com.bradalor.android.customview.dialogfrag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.bradalor.android.R;

import net.simonvt.datepicker.DatePicker;

/**
 * Asks for a date, starting from the one given to update (month 0-based, as Calendar's).
 * Arguments: "title", and "show_day" (default true): false asks for a year and month only. OK
 * hands the picked date to the listener.
 */
public class DialogDatePickerFragment extends DialogFragment {
	OnDateSetListener mOnDateSetListener;
	/**
	 * These are zero until update is called. Call update before show so the picker opens on that
	 * date.
	 */
	int mYear, mMonth, mDay;

	public void setOnDateSetListener(OnDateSetListener l) {
		mOnDateSetListener = l;
	}

	public void update(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	public void show(FragmentManager manager) {
		show(manager, "DialogDatePickerFragment");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are optional. Without them the title is null and the day is shown.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		final DatePicker picker = (DatePicker) getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
		// The month is 0-based, as in Calendar.
		picker.init(mYear, mMonth, mDay, null);
		if (!args.getBoolean("show_day", true)) {
			// Looks up the day column by the platform's "day" id. If the picker has no such view,
			// the day stays visible.
			View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnDateSetListener != null) {
							// Reads the picker when OK is pressed, so the values are whatever the
							// user scrolled to.
							mOnDateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
