package com.bradalor.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * An input screen: one text field and a done action that hands its text to onDonePressed.
 */
public class TextActivity extends BaseBackActivity {

	protected EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_text);
		mEditText = (EditText) findViewById(R.id.text_content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.text_done, Menu.NONE, R.string.text_done)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.text_done) {
			onDonePressed(mEditText.getText().toString());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onDonePressed(String content) {
	}
}
