package com.bradalor.android.destination;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationArticleFragment;

/**
 * An article (DestinationArticleFragment), started with the extras article_id and article_title.
 */
public class ArticleActivity extends BaseBackActivity {

	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_country);
		title = getIntent().getStringExtra("article_title");
		setTitleAlpha(1f);

		if (savedInstanceState == null) {
			DestinationArticleFragment fragment = new DestinationArticleFragment();
			Bundle args = new Bundle();
			args.putLong("article_id", getIntent().getLongExtra("article_id", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	/**
	 * Shows the title at the given opacity, 0 (hidden) to 1.
	 */
	public void setTitleAlpha(float alpha) {
		SpannableString text = new SpannableString(title == null ? "" : title);
		text.setSpan(new ForegroundColorSpan((int) (alpha * 255) << 24 | getResources().getColor(R.color.font_black_1) & 0xFFFFFF), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(text);
	}
}
