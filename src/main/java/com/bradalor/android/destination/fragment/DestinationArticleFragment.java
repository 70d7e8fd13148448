/*
 * Loads one article by its "article_id" argument and shows its sections in a pull-to-refresh list
 * with the pull gesture turned off. A cover header sits above the sections, and a footer holds a
 * comment button and a horizontal list of the places the sections mention. loadData fetches the
 * article through the client; on success setData fills the adapter, header texts, cover image and
 * footer, then sizes a placeholder header from the cover height. onScroll moves the cover header
 * up with that placeholder until it reaches a minimum offset, and fades in the host's title over
 * the last part of that travel.
 */
package com.bradalor.android.destination.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestnationArticleCommentActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.adapter.DestinationArticleAdapter;
import com.bradalor.android.destination.adapter.DestinationArticlePOIAdapter;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class DestinationArticleFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView>{
	PullToRefreshListFragment listFragment;
	DestinationArticleAdapter adapter;
	private static final int REQEUST_CODE_COMMENT = 100;
	View headerView;
	View footerView;
	TextView name;
	TextView title;
	HeightFollowWidthImageViewNoProgress mCoverView;
	Button commentCount;
	HListView poiList;
	DestinationArticle article;
	/**
	 * Taken from the loaded article in setData and sent to the comment screen; it stays 0 until
	 * the first successful load.
	 */
	long id;
	
	/**
	 * Set before each request and cleared in the callbacks; onRefresh starts no new request while
	 * it is true.
	 */
	boolean isloading = false;

	private static final String ID_FIELD = "id";
	private static final String ARTICLE_ID_FIELD = "article_id";
	private static final String NAME_FIELD = "name";
	private static final String COMMENTSCOUNT_FIELD = "commentsCount";
	View headerPlaceHolder;
	
	/**
	 * Maps the tapped footer position to its attraction through the adapter, then opens the detail
	 * screen with that attraction's id and name.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {			
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			DestinationFeatureAttraction attraction = (DestinationFeatureAttraction)poiList.getAdapter().getItem(pos);
			Intent intent = new Intent(getActivity(), POIDetailActivity.class);
			intent.putExtra(ID_FIELD, attraction.getId());			
			intent.putExtra(NAME_FIELD,attraction.getName());
			startActivity(intent);
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!isloading) {
			loadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.comment_count:
			goToComment();
			break;
		}
	}
	
	private void goToComment() {
		// The comment screen opens only when the authorization check passes; the count sent falls
		// back to 0 if no article has loaded yet.
		if(BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
			Intent intent = new Intent(getActivity(), DestnationArticleCommentActivity.class);
			intent.putExtra(ID_FIELD, id);
			intent.putExtra(COMMENTSCOUNT_FIELD, (article==null)?0:article.getCommentsCount());
			startActivityForResult(intent, REQEUST_CODE_COMMENT);
		}
	}
	
	/**
	 * The most negative offset the cover header may reach: minus the cover height plus 48dp, set
	 * in setData. For example, a 600px cover at density 2.0 gives -600 + 96 = -504.
	 */
	int mMinHeaderTranslation;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    // The placeholder scrolls with the list, so its top is how far the content has moved; the
	    // header follows it but stops at mMinHeaderTranslation.
	    int sy = headerPlaceHolder.getTop();
	    headerView.setTranslationY(Math.max(sy, mMinHeaderTranslation));
	    // ratio is 0 with the header at rest and 1 once it is pinned at the minimum offset.
	    float ratio = clamp(headerView.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
	    // Assumes the host is always ArticleActivity; any other host throws
	    // ClassCastException on the first scroll.
	    ArticleActivity activity = (ArticleActivity)getActivity();
	    // 5r - 4 keeps the title hidden until the ratio reaches 0.8, then raises it to full at 1.
	    // For example, r = 0.9 gives alpha 0.5.
	    activity.setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_destination_feature_fragment, null);
        listFragment = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.list);
        loadingView = view.findViewById(R.id.loading_view);
        
        headerView = inflater.inflate(R.layout.destination_article_list_item, null);
        headerView.setPadding(0, 0, 0, 0);
        name = (TextView)headerView.findViewById(R.id.name);
        title = (TextView)headerView.findViewById(R.id.title);
        mCoverView = (HeightFollowWidthImageViewNoProgress)headerView.findViewById(R.id.image);
        
        
        // An empty list header placed below the cover header; it carries no content and only marks
        // the scroll position.
        headerPlaceHolder = new View(getActivity());
        footerView = inflater.inflate(R.layout.act_destination_features_footer, null);
        commentCount = (Button)footerView.findViewById(R.id.comment_count);
        poiList = (HListView)footerView.findViewById(R.id.poi_list);
        
        poiList.setDividerWidth(getResources().getDimensionPixelSize(R.dimen.default_content_padding));
        poiList.setOnItemClickListener(itemClickListener);
        
        commentCount.setOnClickListener(this);
        
        return view;
    }
    
    View loadingView;
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The headers and footer are added before setAdapter, which older ListView versions
		// require.
		listFragment.getPullToRefreshListView().getRefreshableView().addFooterView(footerView);
		listFragment.getPullToRefreshListView().getRefreshableView().addHeaderView(headerView);
		listFragment.getPullToRefreshListView().getRefreshableView().addHeaderView(headerPlaceHolder);
		listFragment.getPullToRefreshListView().getRefreshableView().setDividerHeight(0);
		listFragment.getPullToRefreshListView().getRefreshableView().setSelector(getResources().getDrawable(R.drawable.selectable_background_bradalor));
		listFragment.getPullToRefreshListView().setPullToRefreshEnabled(false);
        // Starts with no content; setData supplies the sections and notifies the adapter.
        adapter = new DestinationArticleAdapter(getActivity(), null);
        listFragment.getPullToRefreshListView().setAdapter(adapter);
        loadData();
	}
	/**
	 * Set when the view is torn down and never reset; request callbacks check it before touching
	 * views.
	 */
	public boolean mViewDestroyed = false;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewDestroyed = true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from this fragment's comment request that carries a count is used. The
		// count is floored at 0, and the label changes only when the count is above 0.
		if(resultCode == Activity.RESULT_OK && requestCode == REQEUST_CODE_COMMENT && data != null && data.hasExtra(COMMENTSCOUNT_FIELD)) {
			article.setCommentsCount(Math.max(0, data.getIntExtra(COMMENTSCOUNT_FIELD, article.getCommentsCount())));
			if(article.getCommentsCount() > 0) { 
				commentCount.setText(String.format(getResources().getString(R.string.destination_feature_comment_count),article.getCommentsCount()));
			}
		}
	}

	private void setData(DestinationArticle response) {
		// Nothing changes for a null response, or once the list fragment or its view is gone.
		if(response == null || listFragment == null || listFragment.getView() == null) return;

		this.article = response;
		this.id = response.getId();
		loadingView.setVisibility(View.GONE);
		// The spanned descriptions are built on the items before the adapter receives them and is
		// notified.
		changeUserLink(response.getArticleSections());
		setFooterListAdapter(response.getArticleSections());
		adapter.setContent(response.getArticleSections());
		adapter.notifyDataSetChanged();
        if(response.getCommentsCount() > 0) {
			commentCount.setText(String.format(getResources().getString(R.string.destination_feature_comment_count),response.getCommentsCount()));
		} else {
			commentCount.setText(R.string.destination_feature_comment);
		}
        
        name.setText(response.getName());
        title.setText(response.getTitle());
        
        String coverUrl = response.getImageUrl() + "?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5";
        ImageLoader.getInstance().displayImage(coverUrl, mCoverView);
        
        listFragment.setListShown(true);
        
        // The cover's current laid-out height sets both the placeholder size (height plus 10px)
        // and the header's scroll limit; a cover that has not been measured yet reports 0.
        int height = mCoverView.getHeight();
        // The placeholder is the second header, added in onViewCreated; each load only resizes it.
        headerPlaceHolder.setMinimumHeight(height + 10);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mMinHeaderTranslation = -height
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm);
	}
	
	private void loadData() {
    	isloading = true;
        // The id is read from the fragment arguments on every load and defaults to 0 if absent;
        // the field `id` is set only after a successful load.
        long id = getArguments().getLong(ARTICLE_ID_FIELD);
        BradaLorClient.getArticle(id, new ResponseCallback<DestinationArticle>(getActivity().getApplicationContext()){
				@Override
				public void onSuccess(JSONObject json,
						DestinationArticle response) {
					super.onSuccess(json, response);
					// Views are touched only while this fragment's view still exists.
					if(!mViewDestroyed){
						setData(response);
						isloading = false;
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					isloading = false;
					if(!mViewDestroyed){
						loadingView.setVisibility(View.GONE);
					}
				}
        });
	}
	 
    /**
     * Builds a fresh adapter on each call and adds each section's attraction once by id, in
     * first-seen order, skipping sections with no attraction. For example, attraction ids 7, 3, 7
     * give the list 7, 3.
     */
    private void setFooterListAdapter(ArrayList<DestinationFeatureItem> data) {
    	DestinationArticlePOIAdapter adapter = new DestinationArticlePOIAdapter(getActivity());
    	for(DestinationFeatureItem item : data) {
    		DestinationFeatureAttraction attraction = item.getAttraction();
    		
    		if(attraction != null) {
    			//去除重复pois
    			boolean hasSame = false;
    			for(int i = 0 ;i < adapter.getCount();i++) {
    				if(attraction.getId() == adapter.getItem(i).getId()) {
    					hasSame = true;
    				}
    			}
    			if(!hasSame) {
    				adapter.add(item.getAttraction());
    			}
    		}
    		
    	}
		poiList.setAdapter(adapter);
	}
    
    
    private void changeUserLink(ArrayList<DestinationFeatureItem> data) {
    	for(DestinationFeatureItem item : data) {
    		String desc = item.getDescription();
    		JsonObject jo = item.getDescriptionUserIds();
    		// Without a user-id map the description is passed to Html.fromHtml directly; a null
    		// description is skipped, as in the branch below.
    		if(jo == null) {
    			if(desc == null) continue;
    			Spanned spanned = Html.fromHtml(desc.replaceAll("\n", "<br>"));
    			item.setDescSpanned(spanned);
    			continue;
    		}
    		if(desc != null && desc.length() > 0) {
	    		Set<Map.Entry<String,JsonElement>> set = jo.entrySet(); 
	    		Iterator<Map.Entry<String,JsonElement>> iterator = set.iterator();
	    		while(iterator.hasNext()){ 	    				    			
	    			Map.Entry<String,JsonElement> entry = iterator.next();
	    			String key = entry.getKey();
	    			String value = "@" + entry.getValue().getAsString();
	    			// Turn "@<userId> " mentions into user links
	    			desc = desc.replaceAll("@" + key + "\\s", Matcher.quoteReplacement("<a href=\"http://bradalor.com/users/" + key + "\">" + value + "</a> "));
	    		}
	    		Spanned spanned = Html.fromHtml(desc.replaceAll("\n", "<br>"));
    			item.setDescSpanned(spanned);
    		}
    		
    	}
    	
    }
    
    /**
     * Limits value to the range from lower to upper; for example, clamp(1.5, 0, 1) is 1 and
     * clamp(-0.2, 0, 1) is 0.
     */
    public static float clamp(float value, float lower, float upper) {
        return Math.max(Math.min(value, upper), lower);
};

}
