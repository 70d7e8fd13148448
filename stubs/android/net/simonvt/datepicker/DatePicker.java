// Stand-in for simonvt's android-datepicker DatePicker (no registry serves the library): the
// platform DatePicker under the library's name, the view that onDateSet listeners receive.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {
	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
