/*
 * Binds Destination items into list rows, each with a banner image sized to the screen width, a
 * two-language title, a download control and four shortcut buttons. The constructor derives the
 * banner height from the display once. getView reuses rows through ViewHolder and reapplies the
 * per-row values on every bind. Taps on the shortcuts and the download control go to one shared
 * listener, which reads the Destination from the tapped view's tag and either opens a screen or
 * hands the item to the download agent. Long-pressing a banner asks, through a dialog shown on the
 * fragment given to setFragment, whether to delete that destination.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.bradalor.android.frag.MyOfflineDestinationsFragment;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.wiki.activity.DestinationTipsActivity_;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/***
 * 离线目的地列表
 *
 */
@SuppressLint({"InflateParams"})
public class OfflineDestinationListAdapter extends ArrayAdapter<Destination>  {
		
	FragmentActivity activity;
	private Context mContext;
	private final String imageSize = "-600x360";
	int middle;
	// Banner height in pixels that keeps the 600:360 image ratio at the usable width; it is
	// applied to each row's center layout.
	int expandHeight;
	int viewHeight;
	ListView listView;
	private MyOfflineDestinationsFragment fragment;
	Rect rect = new Rect();
	// Computes sizes once from the display. On a screen 1080 pixels wide at density 3, the 20dp
	// padding is 60 pixels, so w is 1020, middle is 510 and expandHeight is 1020/600*360 = 612. A
	// null activity leaves all fields at their defaults, so the adapter needs a non-null activity
	// to bind rows.
	public OfflineDestinationListAdapter(FragmentActivity c,ListView listView) {
		super(c, 0);
		if (c != null) {
			activity = c;
			mContext = c;
			this.listView = listView;
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
			
			int w = (int) (dm.widthPixels - padding);
			middle = w / 2;
			expandHeight = (int) ((w / 600f) * 360);
			viewHeight = dm.heightPixels;
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its child views are cached in a ViewHolder stored as its tag;
		// a recycled row gets its holder back from that tag.
		if(convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.act_destination_item, null);
			holder = new ViewHolder();
			holder.topPaddingView = convertView.findViewById(R.id.topPaddingView);
			holder.mTextTitle = (TextView)convertView.findViewById(R.id.text_title);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.centerLayout = convertView.findViewById(R.id.center_layout);
			holder.downloadView =(DownloadImageView) convertView.findViewById(R.id.download);
			holder.planText = (TextView)convertView.findViewById(R.id.route);
			holder.articleText = (TextView)convertView.findViewById(R.id.article);
			holder.poiText = (TextView)convertView.findViewById(R.id.destination);
			holder.tripText = (TextView)convertView.findViewById(R.id.travel_trips);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Destination destination = getItem(position);
		final String enName;
		final String cnName;
		holder.downloadView.setShowfinishedIcon(false);
		holder.downloadView.setDownloadID(destination.getId());
		// Only the first row shows the top spacer; GONE must be set explicitly because a recycled
		// row may have been position 0.
		holder.topPaddingView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		// The task state is read from the download agent only while its service is connected,
		// keyed by the destination id set just above.
		if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
			int state = CYJDownloadAgent.getInstance().getTaskState(destination.getId());
			holder.downloadView.setState(state);
		}
		
		
		// Forces the banner area to the height computed in the constructor; the -600x360 suffix on
		// the image URL matches that same ratio.
		LinearLayout.LayoutParams bottomParames = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
		bottomParames.height = expandHeight;
		holder.centerLayout.setLayoutParams(bottomParames);
		holder.mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtils.displayPic(destination.getImageUrl() + imageSize, holder.mImageView, true, true, null, true);
		holder.centerLayout.setTag(convertView);
		holder.centerLayout.setOnClickListener(clickListener);
		holder.centerLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				
				// position was captured when the row was bound and the list may have changed
				// since, so it is checked against the current count before getItem.
				if (position >= 0 && position < getCount()) {
					Destination destination = getItem(position);
					// The id is stored on the download agent before the dialog opens, and the
					// dialog reports its buttons with request code 101. fragment must already be
					// set through setFragment, or this call fails.
					CYJDownloadAgent.getInstance().setDeleteID(destination.getId());
					SimpleDialogFragment.createBuilder(mContext, 
							fragment.getFragmentManager())
							.setTitle(R.string.app_name)
							.setMessage(String.format(mContext.getString(R.string.offline_destination_content), destination.getNameZhCn()))
							.setPositiveButtonText(R.string.delete)
							.setNegativeButtonText(R.string.cancel)
							.setRequestCode(101)
							.show();
				}
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
		enName = destination.getNameEn().toUpperCase();
		cnName = destination.getNameZhCn();
		// The title is the Chinese name, a space, then the upper-cased English name, and the span
		// styles only the English part. For example, a 2-character Chinese name and a 5-letter
		// English name give a length of 8 and a span from 3 to 8.
		SpannableString spannableString = new SpannableString(cnName +" "+ enName);
		spannableString.setSpan(new TextAppearanceSpan(activity.getApplicationContext(), R.style.TextStyle8), spannableString.length() - enName.length(), spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mTextTitle.setText(spannableString);
		boolean useWiki =destination.isWikiAppPublish();
		holder.tripText.setText(useWiki ?  mContext.getString(R.string.destination_wiki) :  mContext.getString(R.string.destination_trip));
		Drawable drawable = mContext.getResources().getDrawable(useWiki   ? R.drawable.selector_destination_item_btn_wiki :R.drawable.selector_destination_item_btn_trip );
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are first set
		// to its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.tripText.setCompoundDrawables(null, drawable, null, null); //设置顶部图标

		

		// Each button carries its Destination as a tag, so the shared clickListener finds the item
		// without a position; tags are reset on every bind because rows are recycled.
		holder.articleText.setTag(destination);
		holder.articleText.setOnClickListener(clickListener);
		holder.planText.setTag(destination);
		holder.planText.setOnClickListener(clickListener);
		holder.poiText.setTag(destination);
		holder.poiText.setOnClickListener(clickListener);
		holder.tripText.setTag(destination);
		holder.tripText.setOnClickListener(clickListener);
		
		holder.downloadView.setTag(destination);
		holder.downloadView.setOnClickListener(clickListener);
		
		return convertView;
	}
	
	
	public interface OnSpandAnimationStartListener{
		void OnSpandAnimationStart(int position);
	}
	// Caches one row's child views so a recycled row skips the findViewById lookups.
	static class ViewHolder{
		View topPaddingView;
		TextView mTextTitle;
		TextView planText;
		TextView articleText;
		TextView poiText;
		TextView tripText;
		ImageView mImageView;
		View centerLayout;
		DownloadImageView downloadView;
		
	}
	

	// Dispatches on the id of the tapped view and reads the Destination from its tag. The article
	// screen takes destination_id and destination_name extras, while the plan and POI screens take
	// id and name, so the keys differ per target.
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			do {
				switch (v.getId()) {
				case R.id.article:
					Destination article = (Destination)v.getTag();
					Intent article_intent = new Intent(activity, DestinationArticleListActivity.class);
					article_intent.putExtra("destination_id", article.getId());
					article_intent.putExtra("destination_name", article.getNameZhCn());
					activity.startActivity(article_intent);
					
					break;
				case R.id.route:
					Destination route = (Destination)v.getTag();
					Intent route_intent = new Intent(activity, DestinationPlanListActivity.class);
					route_intent.putExtra("id", route.getId());
					route_intent.putExtra("name", route.getNameZhCn());
					activity.startActivity(route_intent);
					break;
				case R.id.destination:
					Destination poi = (Destination)v.getTag();
					Intent poi_intent = new Intent(activity, DestinationAllPOIActivity.class);
					poi_intent.putExtra("id", poi.getId());
					poi_intent.putExtra("name", poi.getNameZhCn());
					activity.startActivity(poi_intent);
					break;
				case R.id.travel_trips:
					Destination trip = (Destination)v.getTag();
					boolean useWiki = trip.isWikiAppPublish(); 
					// Destinations published to the wiki open the tips screen through its
					// generated intent builder. Others open the trips list with the whole
					// Destination and a title made of the Chinese name followed by the trips
					// string.
					if (useWiki){
						DestinationTipsActivity_.intent(mContext).destination(trip).start();
					}else{
					 	Intent trip_intent = new Intent(activity, DestinationTripsActivity.class);
						trip_intent.putExtra("destination", trip);						
						trip_intent.putExtra("title", trip.getNameZhCn() + activity.getString(R.string.trips));
						activity.startActivity(trip_intent);
					}
					break;
				case R.id.download:
					Destination destination = (Destination)v.getTag();
					DownloadImageView downloadImageView = (DownloadImageView) v;
					// The agent receives the destination together with the control's current
					// state; a null tag skips the call.
					if(destination != null){
						CYJDownloadAgent.getInstance().operateDownloadTask(destination, downloadImageView.getState() );
					}	
					
					
					break;
				default:
					break;
				}
			} while (false);
			
		}
	};
	
	// With a count of zero or less, the label is just the start string. Otherwise the formatted
	// string is styled from one character past the start string's length to its end, which assumes
	// the formatted text begins with the start string and one separator. For a 5-character start
	// string and a 7-character result, the span covers 6 to 7.
	private SpannableString getInfoLbel(int startStringid,int stringResId,int count){
		SpannableString sp;
		if(count<=0){
			sp = new SpannableString(activity.getString(startStringid));
		}else{
			int start = activity.getString(startStringid).length();
			String end = String.format(activity.getString(stringResId), count);
			sp = new SpannableString(end);
			sp.setSpan(new TextAppearanceSpan(activity.getApplicationContext(), R.style.TextStyle6_Gray2),  start+1, end.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
	public MyOfflineDestinationsFragment getFragment() {
		return fragment;
	}
	// Must be called before any row is long-pressed, since the delete dialog is shown with this
	// fragment's manager.
	public void setFragment(MyOfflineDestinationsFragment fragment) {
		this.fragment = fragment;
	}
}
