/*
 * Shows each destination as a card with a banner image, a two-language title, and buttons for
 * trips or wiki, plans, points of interest, articles and offline download. The constructor works
 * out the banner height from the screen width once. getView binds each card, tags every button
 * with its Destination, and routes all taps through one listener that switches on view id to start
 * the matching screen. The download button uses the download agent singleton: in state -1 it
 * registers the destination and shows a confirm dialog with an estimated size, and in any other
 * state it hands that state to the agent. setDestinationListFragment must be called before a
 * download tap, since the dialog uses that fragment's manager.
 */
package com.bradalor.android.destination.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.DestinationTripsActivity;
import com.bradalor.android.R;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.destination.DestinationAllPOIActivity;
import com.bradalor.android.destination.DestinationArticleListActivity;
import com.bradalor.android.destination.DestinationPlanListActivity;
import com.bradalor.android.destination.fragment.DestinationListFragment;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.wiki.activity.DestinationTipsActivity_;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;

public class DestinationListAdapter extends ArrayAdapter<Destination> {
	FragmentActivity activity;
	Context mContext;
	
	ListView listView;
	int middle;
    int expandHeight;
    int viewHeight; 
    
    private DestinationListFragment destinationListFragment;
    
	public DestinationListAdapter(FragmentActivity c,ListView listView) {
		super(c, 0);
		if (c != null) {
            this.activity = c;
            this.mContext = c;
            this.listView = listView;
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            // Screen width minus 20dp of padding. On a 1080px-wide screen at density 3, 20dp is
            // 60px, so the width is 1020 and the banner height is 1020/600*360 = 612, the same
            // 600:360 proportion as the image size suffix.
            int widthWithPadding = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm));
            
            middle = widthWithPadding/2;
            
            expandHeight = (int) ((widthWithPadding / 600.0f) * 360);
            viewHeight = dm.heightPixels;
        }
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.travel_trips:{
				Destination destination = (Destination) v.getTag();
				// Destinations published to the wiki open the tips screen through its generated
				// intent builder. All others open the trip list, titled with the Chinese name
				// followed by the trips string.
				if (destination.isWikiAppPublish()) {
					DestinationTipsActivity_.intent(mContext).destination(destination).start();
				} else {
					Intent intent = new Intent(activity, DestinationTripsActivity.class);
					intent.putExtra("destination", destination);
					intent.putExtra("title",
							destination.getNameZhCn() + activity.getString(R.string.trips));
					activity.startActivity(intent);
				}
				break;}
			case R.id.route:{
				Destination d = (Destination) v.getTag();
				Intent intent = new Intent(activity, DestinationPlanListActivity.class);
				intent.putExtra("id", d.getId());
				intent.putExtra("name", d.getNameZhCn());
				activity.startActivity(intent);
				break;}
			case R.id.destination:{
				Destination d = (Destination) v.getTag();
				Intent intent = new Intent(activity, DestinationAllPOIActivity.class);
				intent.putExtra("id", d.getId());
				intent.putExtra("name", d.getNameZhCn());
				activity.startActivity(intent);
				break;}
			case R.id.article:{
				Destination d = (Destination) v.getTag();
				Intent intent = new Intent(activity, DestinationArticleListActivity.class);
				intent.putExtra("destination_id", d.getId());
				intent.putExtra("destination_name", d.getNameZhCn());
				activity.startActivity(intent);
				break;}
			// The button's tag is the Destination bound in getView; a view with no tag is ignored.
			case R.id.download:
				Destination item = (Destination) v.getTag();
				if (item == null) {
					return;
				}
				DownloadImageView downloadImageView = (DownloadImageView) v;
				if (downloadImageView.getState() == -1) {
					
					CYJDownloadAgent.getInstance().setDestination(item);
					
					// Size estimate in KB from weighted counts: 10 articles, 5 plans and 20 points
					// give 2000+750+5000 = 7750 KB, which shows as 7750/1024 = "7.6" M.
					int artCount = item.getArticlesCount();
					int planCount = item.getPlansCount();
					int poiCount = item.getPoiCount();
					long sizekbEst = artCount * 200 + planCount * 150 + poiCount * 250;
					DecimalFormat format = new DecimalFormat("#0.0");// 构造方法的字符格式这里如果小数不足1位,会以0补足.
					// The destination is handed to the agent before the dialog appears; the dialog
					// only asks the question, and request code 102 identifies its answer.
					SimpleDialogFragment.createBuilder(activity, destinationListFragment.getFragmentManager())
					.setTitle(R.string.app_name)
					.setMessage("是否下载" + item.getNameZhCn() + "口袋书(" + format.format(sizekbEst / 1024.0) + "M)?")
					.setPositiveButtonText(R.string.download)
					.setNegativeButtonText(R.string.cancel)
					.setRequestCode(102)
					.show();
				}else{
					if(item == null){
						return;
					}else{
						// In any state other than -1 the agent receives the destination together
						// with the button's current state.
						CYJDownloadAgent.getInstance().operateDownloadTask(item, downloadImageView.getState());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private final String imageSize = "-600x360";
	Rect rect = new Rect();

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.act_destination_item, null);
			holder = new ViewHolder();
			holder.topPaddingView = convertView
					.findViewById(R.id.topPaddingView);
			holder.mTextTitle = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.downloadView = (DownloadImageView)convertView.findViewById(R.id.download);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.centerLayout = convertView.findViewById(R.id.center_layout);
			holder.planText = (TextView) convertView.findViewById(R.id.route);
			holder.articleText = (TextView) convertView
					.findViewById(R.id.article);
			holder.poiText = (TextView) convertView.findViewById(R.id.destination);
			holder.tripText = (TextView) convertView.findViewById(R.id.travel_trips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Destination item = getItem(position);

		boolean isFirstOne = position == 0;
		// Only the first card gets the extra top padding view.
		holder.topPaddingView.setVisibility(isFirstOne ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
		// The banner area is set to the height computed in the constructor on every bind, so all
		// cards match whatever their recycled history.
		params.height = expandHeight;
		holder.centerLayout.setLayoutParams(params);
		holder.mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//设置按钮的锁状态
		holder.downloadView.setLock(false);
		//设置按钮的下载状态
		if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
			int taskStatus = CYJDownloadAgent.getInstance().getTaskState(item.getId());
			holder.downloadView.setState(taskStatus);
		}
		holder.downloadView.setDownloadID(item.getId());

		ImageLoaderUtils.displayPic(item.getImageUrl() + imageSize,
				holder.mImageView, true, true, null, true);
		holder.centerLayout.setTag(convertView);
		holder.centerLayout.setOnClickListener(clickListener);

		String enName = item.getNameEn().toUpperCase();
		String cnName = item.getNameZhCn();
		
		// The first card gets the overview suffix, but only when there is more than one
		// destination in the list.
		if (position == 0 && getCount() > 1) {
			cnName += activity.getString(R.string.destination_overview);
		}
		
		// The style span covers the last enName.length() characters, which is the English part: "X
		// ABC" has length 5, so the span runs from 2 to 5.
		SpannableString ss = new SpannableString(cnName + " " + enName);
		// 设置第二个Text的字体颜色
		ss.setSpan(new TextAppearanceSpan(activity.getApplicationContext(), R.style.TextStyle8), ss.length() - enName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 在mTextTitle中展示spanText
		holder.mTextTitle.setText(ss);
		
		boolean isWikiPublished = item.isWikiAppPublish();
		// The button's label and top icon switch between wiki and trip to match the branch the
		// click listener takes.
		holder.tripText.setText(mContext.getString(isWikiPublished ? R.string.destination_wiki : R.string.destination_trip));
		int btnIcon = isWikiPublished ? R.drawable.selector_destination_item_btn_wiki : R.drawable.selector_destination_item_btn_trip;
		Drawable resIcon = mContext.getResources().getDrawable(btnIcon);
		// Bounds are set by hand because setCompoundDrawables draws with the drawable's own bounds
		// and does not size it.
		resIcon.setBounds(0, 0, resIcon.getMinimumWidth(), resIcon.getMinimumHeight());
		holder.tripText.setCompoundDrawables(null, resIcon, null, null);
		

		holder.articleText.setTag(item);
		holder.articleText.setOnClickListener(clickListener);
		holder.planText.setTag(item);
		holder.planText.setOnClickListener(clickListener);
		holder.poiText.setTag(item);
		holder.poiText.setOnClickListener(clickListener);
		holder.tripText.setTag(item);
		holder.tripText.setOnClickListener(clickListener);
		holder.downloadView.setTag(item);
		holder.downloadView.setOnClickListener(clickListener);
		
		return convertView;
	}
	

	/**
	 * 
	 * @param startStringid
	 * @param stringResId
	 * @param count
	 *            <=0 text, 否则 number
	 */
	private SpannableString getInfoLbel(int startStringid, int stringResId,
			int count) {
		String string;
		SpannableString ss;
		if (count <= 0) {
			string = activity.getString(startStringid);
			ss = new SpannableString(string);
		} else {
			// With a positive count, the styled span starts one character past the length of the
			// start string and runs to the end, so the formatted text must begin with that start
			// string plus one separator character; a start string of length 2 and the text "ab 12"
			// give a span from 3 to 5.
			int bgIndex = activity.getString(startStringid).length();
			string = String.format(activity.getString(stringResId), count);
			ss = new SpannableString(string);
			ss.setSpan(new TextAppearanceSpan(
					activity.getApplicationContext(), R.style.TextStyle6_DestinationNum),
					bgIndex+1, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	
    /**
     * The fragment whose manager hosts the download confirm dialog.
     */
    public DestinationListFragment getDestinationListFragment() {
		return destinationListFragment;
	}

	public void setDestinationListFragment(DestinationListFragment destinationListFragment) {
		this.destinationListFragment = destinationListFragment;
	}

	/**
	 * Caches the card's child views and is stored as the row view's tag, so lookups happen only on
	 * inflation.
	 */
	static class ViewHolder {
		View topPaddingView;
		View centerLayout;

		TextView mTextTitle;
		ImageView mImageView;
		DownloadImageView downloadView;
		TextView articleText;
		TextView poiText;
		TextView planText;
		TextView tripText;
	}
	
	public interface OnSpandAnimationStartListener {
		public void OnSpandAnimationStart(int index);
	}
	
}
