package com.bradalor.android.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradalor.android.R;
import com.bradalor.android.TextActivity;
import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.bradalor.android.model.Photo;

import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

/**
 * Creates a place the user names, for TripEditPlaceActivity. Extras: node_name (the search text),
 * year, month (0-based), day, pick_date (ask for the date when done) and photo_list (the photos
 * of the place: the first with a position gives the place's). Result: node_name, lat, lng (only
 * when a photo gives them), year, month, day.
 */
public class TripCreateNodeActivity extends TextActivity implements DialogDatePickerFragment.OnDateSetListener {

	int mYear;
	int mMonth;
	int mDay;
	boolean mPickDate;
	ArrayList<Photo> mPhotoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar c = Calendar.getInstance();
		// A missing extra falls back to today. month is 0-based, as Calendar gives it.
		mYear = getIntent().getIntExtra("year", c.get(Calendar.YEAR));
		mMonth = getIntent().getIntExtra("month", c.get(Calendar.MONTH));
		mDay = getIntent().getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));
		// Defaults to true: without the extra, the date picker is shown.
		mPickDate = getIntent().getBooleanExtra("pick_date", true);
		if (getIntent().hasExtra("photo_list")) {
			mPhotoList = (ArrayList<Photo>) getIntent().getSerializableExtra("photo_list");
		}
		String name = getIntent().getStringExtra("node_name");
		if (name != null) {
			mEditText.setText(name);
			// Puts the cursor after the prefilled name.
			mEditText.setSelection(name.length());
		}
	}

	@Override
	protected void onDonePressed(String content) {
		// A name of spaces only counts as empty and stays on screen with an error.
		if (TextUtils.isEmpty(content.trim())) {
			mEditText.setError(getString(R.string.create_node_name_empty));
		} else if (mPickDate) {
			DialogDatePickerFragment datePicker = new DialogDatePickerFragment();
			Bundle args = new Bundle();
			args.putString("title", getString(R.string.edit_trip_date_picker_title));
			datePicker.setArguments(args);
			datePicker.setOnDateSetListener(this);
			// The picker opens on the date from the extras, or on today.
			datePicker.update(mYear, mMonth, mDay);
			datePicker.show(getSupportFragmentManager());
		} else {
			sendResult();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The chosen date replaces the one from the extras before the result is sent.
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		sendResult();
	}

	private void sendResult() {
		Intent data = new Intent();
		// The name is returned trimmed.
		data.putExtra("node_name", mEditText.getText().toString().trim());
		if (mPhotoList != null) {
			// Only the first photo with both latitude and longitude is used. With none, lat and
			// lng are left out, so the caller must check whether they are present.
			for (Photo photo : mPhotoList) {
				if (photo.getExifLat() != null && photo.getExifLng() != null) {
					data.putExtra("lat", photo.getExifLat().doubleValue());
					data.putExtra("lng", photo.getExifLng().doubleValue());
					break;
				}
			}
		}
		data.putExtra("year", mYear);
		data.putExtra("month", mMonth);
		data.putExtra("day", mDay);
		// The result is always RESULT_OK here. Leaving with back keeps the activity's default
		// cancelled result.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
