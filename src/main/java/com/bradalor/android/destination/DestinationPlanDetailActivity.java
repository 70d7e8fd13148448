/*
 * Hosts a DestinationPlanDetailFragment in the content frame, passing it the "isFromUser" intent
 * flag, and titles the action bar with the "name" extra. While the fragment reports its navigation
 * view as open, a touch-down to the right of that view's width is consumed and closes the view
 * with its hide animation, so the touch never reaches the screen beneath.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationPlanDetailFragment;

public class DestinationPlanDetailActivity extends BaseBackActivity {
	FrameLayout contentView;
	View loadingView;
	DestinationPlanDetailFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_plan_detail_layout);
		loadingView = findViewById(R.id.loading_layout);
		contentView = (FrameLayout)findViewById(R.id.content);
		fragment = new DestinationPlanDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("isFromUser", getIntent().getBooleanExtra("isFromUser", false));
		fragment.setArguments(arguments);
		// On first creation the new fragment is added. After recreation the fragment manager has
		// restored the earlier one, so that instance is looked up instead, and `fragment` points
		// at the attached fragment that dispatchTouchEvent queries.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		} else {
			fragment = (DestinationPlanDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}
		getActionBar().setTitle(getIntent().getStringExtra("name"));
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public void hideLoadingView() {
		contentView.removeView(loadingView);
	}

	
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(fragment.isNavigationViewShown() ) {
    		int action = ev.getAction();  
            float mX =  ev.getX();
            // A touch outside the open navigation view closes it
            if( mX > fragment.getNavigationViewWidth() && action == MotionEvent.ACTION_DOWN ) {
            		fragment.playHideNavigationAnimator();
            		return true;
            }
            
    	}
        return super.dispatchTouchEvent(ev);  
    } 
}
