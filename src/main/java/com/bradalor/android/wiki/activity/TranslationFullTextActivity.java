package com.bradalor.android.wiki.activity;

import android.widget.TextView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * One translation shown whole, in large type.
 */
@EActivity(R.layout.act_translation_full_text)
public class TranslationFullTextActivity extends BaseBackActivity {

	@Extra
	String desc;

	@ViewById(R.id.full_text)
	TextView fullText;

	@AfterViews
	void init() {
		getActionBar().setTitle(R.string.chest_translate);
		// The desc extra is shown exactly as passed; a missing extra leaves the view empty.
		fullText.setText(desc);
	}
}
