/*
 * Shows the article comment fragment. It passes the article id and comment count from the
 * launching intent into the fragment, then returns the fragment's current comment count as the
 * result when the screen closes.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationArticleCommentFragment;

public class DestnationArticleCommentActivity extends BaseBackActivity {

    DestinationArticleCommentFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_country);
        setTitle(getString(R.string.comment_nav_title));

        fragment = new DestinationArticleCommentFragment();
        Bundle b = new Bundle();
        // Missing extras default to 0 for both the id and the count.
        b.putLong("id", getIntent().getLongExtra("id", 0));
        b.putInt("commentsCount", getIntent().getIntExtra("commentsCount", 0));
        fragment.setArguments(b);

        // After a restore, the fragment manager already holds a fragment, so that one replaces the
        // unattached instance built above and no second fragment is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        } else {
            fragment = (DestinationArticleCommentFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public void finish() {
        if (fragment != null) {
            Intent data = new Intent();
            // The result count is clamped so it is never below zero.
            data.putExtra("commentsCount", Math.max(0, fragment.getCommentsCount()));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
    
}
