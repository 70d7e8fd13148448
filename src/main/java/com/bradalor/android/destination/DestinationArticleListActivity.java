/*
 * Shows the articles for one destination by titling the screen with the destination name from the
 * launching intent and hosting an ArticleListFragment that gets the destination id as its
 * "destination_id" argument.
 */
package com.bradalor.android.destination;

import android.os.Bundle;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.frag.ArticleListFragment;

public class DestinationArticleListActivity extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_feature_list);

        // A missing id extra reads as 0, which is passed on to the fragment unchanged.
        long destinationId = getIntent().getLongExtra("destination_id", 0);
        String name = getIntent().getStringExtra("destination_name");

        setTitle(String.format(getResources().getString(R.string.nav_destination_city_title),name));

        ArticleListFragment frag = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id", destinationId);
        frag.setArguments(bundle);
        // After recreation the fragment manager restores the earlier fragment, so adding this one
        // again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
        }
    }
}
