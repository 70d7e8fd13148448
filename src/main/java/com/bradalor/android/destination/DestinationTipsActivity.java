/*
 * Shows the travel tips for one destination as an expandable list. onCreate reads the destination
 * id and name from the intent and installs the adapter. loadTips then fetches the tips and the
 * weather and hands both to GuideAdadpter.setData. Each tip group expands to one child that shows
 * its HTML description as spanned text: links are rerouted through ClickableURLSpan, and
 * ImageLoadTask downloads inline images and inserts them later. When weather data exists, an extra
 * last group shows a month table, and the group click listener keeps at most one group expanded.
 */
package com.bradalor.android.destination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.adapter.DestinationContributorAdapter;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DestinationTipItem;
import com.bradalor.android.model.DestinationTips;
import com.bradalor.android.model.DestinationWeather;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.span.BackgroundLinkMovementMethod;
import com.bradalor.android.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Activity for the tips list; the lint suppression covers the JavaScript switch-on in
 * GuildWebViewClient.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DestinationTipsActivity extends BaseBackActivity {
	ExpandableListView listView;
	View refreshView;
	/**
	 * Footer with an add-tip button, inflated once and attached to the list only when a load
	 * returns neither tips nor weather.
	 */
	View noTipView;
	GuideAdadpter adapter;
	/**
	 * Destination id from the intent; -1 when the extra is missing, in which case loadTips sends
	 * no request.
	 */
	long id;
	/**
	 * Destination name used in the first title and as the prefix of the name passed to the add-tip
	 * screen.
	 */
	String name;
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_tips);
		// With no "id" extra this stays -1, so nothing is requested and the list stays empty.
		id = getIntent().getLongExtra("id", -1);
		name = getIntent().getStringExtra("name");
		listView = (ExpandableListView) findViewById(R.id.destination_tips_ex_listview);
		refreshView = findViewById(R.id.progress_container);
		// Inflated without a parent; it only becomes visible through listView.addFooterView in the
		// success callback.
		noTipView = getLayoutInflater().inflate(R.layout.act_destination_tips_footer, null);
		View btn = noTipView.findViewById(R.id.add_tips_footer_btn);
		btn.setOnClickListener(clickListener);
		listView.setOnGroupClickListener(onGroupClickListener);
		adapter = new GuideAdadpter();
		listView.setAdapter(adapter);
		// Temporary title from the intent name; a successful load replaces it with the server's
		// name.
		setTitle(String.format(getString(R.string.destination_guide_label), name));
		// Called after the adapter is set, because the success callback writes straight into
		// adapter.
		loadTips();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the visible rows whenever the activity comes back to the foreground, for example
		// after returning from the add-tip screen.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back, but the item is still passed to super and its result returned.
		if(item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Accordion behaviour: expands the tapped group, collapses every other group, then scrolls the
	 * tapped group into place.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
			if (!parent.isGroupExpanded(groupPosition)) {
				// Expands without animation.
				parent.expandGroup(groupPosition, false);
			} else {
				parent.collapseGroup(groupPosition);
				// Consuming the click on collapse skips both the loop and the scroll below.
				return true;
			}
			// Collapsing all other expanded groups keeps at most one open at a time.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (i != groupPosition) {
					if (parent.isGroupExpanded(i)) {
						parent.collapseGroup(i);
					}
				}
			}
			final ExpandableListView mListView=parent;
			final int pos=groupPosition;
			// Posted with a 100 ms delay so the selection runs after the list has handled the
			// expansion rather than in the same click handler.
			parent.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.setSelectedGroup(pos);
				}
			}, 100);
			
			// The analytics event is logged only for expansions, never for collapses.
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "expand_destination_tip");
			// Returning true stops the list's default toggle, which would otherwise undo the
			// manual expand.
			return true;
		}
	};

	/**
	 * Wraps a single image URL into a one-item media list for GeneralMediaActivity and opens it
	 * with a fade transition.
	 */
	public void openImage(String imageUrl) {
		ArrayList<GeneralMediaItem> content = new ArrayList<GeneralMediaItem>();
		GeneralMediaItem mImage = new GeneralMediaItem();
		mImage.setImageUrl(imageUrl);
		content.add(mImage);
		Intent intent = new Intent(DestinationTipsActivity.this, GeneralMediaActivity.class);
		intent.putExtra("data", content);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Stands in for the URLSpans produced by Html.fromHtml so that taps are routed here instead of
	 * the default link handling.
	 */
	private class ClickableURLSpan extends ClickableSpan {
		private String mUrl;

		public ClickableURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			if (mUrl != null) {
				// The first pattern requires a users path followed by digits at the very end of
				// the URL, and the second extracts those digits. For example, ".../users/42" opens
				// user 42, while ".../users/42?x=1" fails the first match and goes to the browser
				// branch.
				Pattern p = Pattern.compile("bradalor.com/users/[0-9]+$");
				Matcher m = p.matcher(mUrl);
				if (m.find()) {
					p = Pattern.compile("[0-9]+$");
					m = p.matcher(mUrl);
					if (m.find()) {
						long userid = Long.parseLong(m.group());
						User user = new User();
						// The User carries only the remote id and an empty name; UserActivity
						// receives nothing else.
						user.setName("");
						user.setRemoteId(userid);
						Intent intent = new Intent(DestinationTipsActivity.this, UserActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				} else if (mUrl.toLowerCase().endsWith("jpg") || mUrl.toLowerCase().endsWith("png")) {
					openImage(mUrl);
				} else {
					// Any other URL goes to whichever app handles ACTION_VIEW for it.
					Uri uri = Uri.parse(mUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Paints the span text in the link colour.
			ds.setColor(getResources().getColor(R.color.font_link));
		}
	}

	/**
	 * WebView client that routes URLs the same way as ClickableURLSpan: user profile, image viewer
	 * or external view.
	 */
	private class GuildWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overrided = false;
			// Only a null URL is left to the default handling.
			if (url == null) {
				overrided = super.shouldOverrideUrlLoading(view, url);
			} else {
				Pattern p = Pattern.compile("bradalor.com/users/[0-9]+$");
				Matcher m = p.matcher(url);
				if (m.find()) {
					p = Pattern.compile("[0-9]+$");
					m = p.matcher(url);
					if (m.find()) {
						long userid = Long.parseLong(m.group());
						User user = new User();
						user.setRemoteId(userid);
						Intent intent = new Intent(DestinationTipsActivity.this, UserActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				} else if (url.toLowerCase().endsWith("jpg") || url.toLowerCase().endsWith("png")) {
					openImage(url);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				// Every non-null URL is consumed, so the WebView never navigates to it itself.
				overrided = true;
			}
			return overrided;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is switched on at both page start and page finish.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private String getRainDaysString(int days) {
		String str;
		// Buckets the count into four ranges: below 5; 5 to 9; 10 to 15 with 15 included; above
		// 15. For example, 10 lands in the third bucket and 16 in the last. The bucket label is
		// then formatted into the rain-days resource string.
		if (days < 5) {
			str = "小于5";
		} else if (days >= 5 && days < 10) {
			str = "5~10";
		} else if (days >= 10 && days <= 15) {
			str = "10~15";
		} else {
			str = "大于15";
		}
		return String.format(getString(R.string.destination_weather_rain_days), str);
	}

	/**
	 * Adapter where group i below data.size() is tip item i. When weather is non-null, one more
	 * group at index data.size() holds the weather table, and every group has exactly one child.
	 */
	private class GuideAdadpter extends BaseExpandableListAdapter {
		/**
		 * Tip items, indexed by group position.
		 */
		private ArrayList<DestinationTipItem> data;
		/**
		 * Monthly weather entries, indexed by the month number that updateMonthView returns.
		 */
		private ArrayList<DestinationWeather> weather;
		LinearLayout.LayoutParams params;

		/**
		 * Opens the tapped contributor; the item comes from the HListView's own adapter and is
		 * cast to User.
		 */
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) (((Adapter) parent.getAdapter())).getItem(position);
				Intent intent = new Intent(getApplicationContext(), UserActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		};

		public GuideAdadpter() {
			// 40dp converted to pixels, for example 80 px at density 2.0, giving square params
			// with a right margin of one tenth (8 px).
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
					.getDisplayMetrics());
			params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, size / 10, 0);
		}

		/**
		 * Shared by the add-tip buttons and the weather month cells, which are told apart by view
		 * id.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.add_tips_btn) {
					if (BradaLorApplication.checkAuthorization(DestinationTipsActivity.this, -1, -1)) {
						// The tip item was stored as the button's tag in getChildView.
						DestinationTipItem item = (DestinationTipItem) v.getTag();
						Intent intent = new Intent(getApplicationContext(), DestinationAddTipActivity.class);
						// The add-tip screen gets "destination-tip" as its name and the tip's id
						// as its target.
						intent.putExtra("name", String.format("%s-%s", name, item.getName()));
						intent.putExtra("target_type", "DestinationTip");
						intent.putExtra("target_id", item.getId());
						startActivity(intent);
					}
				} else {
					// Month cells carry the whole weather child view as their tag, set when that
					// view was inflated, so the sibling text views can be found from here.
					View view = (View) v.getTag();
					TextView raindays = (TextView) view.findViewById(R.id.rain_days);
					TextView temperature = (TextView) view.findViewById(R.id.temperature);
					TableLayout leftTable = (TableLayout) view.findViewById(R.id.left_table);
					// The returned month index selects the weather entry to show.
					int pos = updateMonthView(leftTable, v);
					DestinationWeather destWeather = weather.get(pos);
					raindays.setText(getRainDaysString(destWeather.getRainDays()));
					String str = String.format(getString(R.string.destination_weather_temperature),
							destWeather.getMinTemperature(), destWeather.getMaxTemperature());
					temperature.setText(str);
				}
			}
		};

		/**
		 * Replaces both lists and redraws; getGroupCount reads them directly.
		 */
		public void setData(ArrayList<DestinationTipItem> data, ArrayList<DestinationWeather> weather) {
			this.data = data;
			this.weather = weather;
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each group has a single child, so its position stands in for a child object.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("NewApi")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Positions below data.size() are tip groups; the remaining position is the weather
			// group.
			if (groupPosition < data.size()) {
				ChildViewHolder childViewHolder;
				// A recycled view is reused only when its root class matches the expected layout:
				// LinearLayout for a tip and RelativeLayout for weather. Otherwise a fresh one is
				// inflated.
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					convertView = getLayoutInflater().inflate(R.layout.act_destination_guilde_desc, null);
					childViewHolder = new ChildViewHolder();
					childViewHolder.container = convertView.findViewById(R.id.container);
					childViewHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
					childViewHolder.noTipView = convertView.findViewById(R.id.no_text);
					childViewHolder.userList = (HListView) convertView.findViewById(R.id.user_list);
					childViewHolder.userList.setDividerWidth(getResources().getDimensionPixelSize(
							R.dimen.default_padding_small));
					childViewHolder.bottomLayout = convertView.findViewById(R.id.bottom_layout);
					childViewHolder.tipBtn = convertView.findViewById(R.id.add_tips_btn);
					convertView.setTag(childViewHolder);
				} else {
					childViewHolder = (ChildViewHolder) convertView.getTag();
				}
				DestinationTipItem item = data.get(groupPosition);
				String htmlData = item.getDescriptionHtml();
				// An empty description shows the placeholder, and processing continues with an
				// empty string so the rest of the binding still runs.
				if (TextUtils.isEmpty(htmlData)) {
					childViewHolder.textView.setVisibility(View.GONE);
					childViewHolder.noTipView.setVisibility(View.VISIBLE);
					htmlData = "";
				} else {
					childViewHolder.textView.setVisibility(View.VISIBLE);
					childViewHolder.noTipView.setVisibility(View.GONE);
				}
				// Normalizes breaks: each <p> becomes one break and each </p> becomes two.
				// Newlines next to a break are dropped, and runs of two or more breaks collapse to
				// exactly two. Example: "<p>A</p><p>B</p>" becomes "<br/>A<br/><br/>B<br/><br/>",
				// which the edge trimming below reduces to "A<br/><br/>B".
				htmlData = htmlData.replaceAll("<p>", "<br/>").replaceAll("</p>", "<br/><br/>");
				// Matches <br>, <br/> and <br /> forms with a newline on the adjacent side.
				htmlData = htmlData.replaceAll("\n<br[\\s|/]*>", "<br/>").replaceAll("<br[\\s]*>\n", "<br/>");
				htmlData = htmlData.replaceAll("<br/>\n", "<br/>");
				htmlData = htmlData.replaceAll("\n*(<br/>){2,}\n*", "<br/><br/>");
				String breakLine = "<br/>";
				htmlData = htmlData.trim();
				// Strips breaks and whitespace at both ends, repeating until none remain.
				while (htmlData.startsWith(breakLine)) {
					htmlData = htmlData.substring(breakLine.length()).trim();
				}
				while (htmlData.endsWith(breakLine)) {
					htmlData = htmlData.substring(0, htmlData.length() - breakLine.length()).trim();
				}
				SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(htmlData));
				URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
				// Each URLSpan is replaced by a ClickableURLSpan over the same range, plus a
				// colour span in the link colour.
				for (URLSpan uri : spans) {
					int start = ssb.getSpanStart(uri);
					int spanEnd = ssb.getSpanEnd(uri);
					ssb.removeSpan(uri);
					ssb.setSpan(new ClickableURLSpan(uri.getURL()), start, spanEnd,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_link)), start,
							spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				// Inline images are removed first so the text shows at once, and ImageLoadTask
				// puts scaled images back at the stored ranges.
				List<Pair<ImageSpan, Position>> imgs = getImageSpans(ssb);
				if (imgs != null && imgs.size() > 0) {
					for (Pair<ImageSpan, Position> pair : imgs) {
						ssb.removeSpan(pair.first);
					}
					childViewHolder.textView.setText(ssb);
					ImageLoadTask task = new ImageLoadTask(childViewHolder.textView, ssb, imgs);
					// Tagging the TextView with its task lets an older task for a recycled view
					// see that it is stale and stop updating.
					childViewHolder.textView.setTag(task);
					task.execute();
				} else {
					// A null tag makes any earlier image task bound to this TextView ignore its
					// remaining results.
					childViewHolder.textView.setTag(null);
					childViewHolder.textView.setText(ssb);
				}
				// A link movement method is needed for the clickable spans to receive taps.
				childViewHolder.textView.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
				childViewHolder.tipBtn.setTag(item);
				childViewHolder.tipBtn.setOnClickListener(clickListener);
				ArrayList<User> userList = item.getUsers();
				// With no contributors, the whole bottom row is hidden.
				if (userList.size() == 0) {
					childViewHolder.bottomLayout.setVisibility(View.GONE);
				} else {
					childViewHolder.bottomLayout.setVisibility(View.VISIBLE);
					childViewHolder.userList.setOnItemClickListener(itemClickListener);
					// A recycled HListView keeps its adapter, which is cleared and refilled rather
					// than replaced.
					if (childViewHolder.userList.getAdapter() == null) {
						DestinationContributorAdapter adaper = new DestinationContributorAdapter(getApplicationContext());
						adaper.addAll(userList);
						childViewHolder.userList.setAdapter(adaper);
					} else {
						DestinationContributorAdapter adaper = (DestinationContributorAdapter) childViewHolder.userList
								.getAdapter();
						adaper.clear();
						adaper.addAll(userList);
					}
				}
			} else {
				ChildWeatherViewHolder weatherHolder;
				if (convertView == null || !(convertView instanceof RelativeLayout)) {
					convertView = getLayoutInflater().inflate(R.layout.act_destination_weather, null);
					weatherHolder = new ChildWeatherViewHolder();
					weatherHolder.monthTable = (TableLayout) convertView.findViewById(R.id.left_table);
					weatherHolder.rainDays = (TextView) convertView.findViewById(R.id.rain_days);
					weatherHolder.mTemperature = (TextView) convertView.findViewById(R.id.temperature);
					// Month cells are wired only when the view is inflated. Each cell's tag is the
					// root view, which the shared click listener uses to reach the rain and
					// temperature fields.
					int count = weatherHolder.monthTable.getChildCount();
					for (int i = 0; i < count; i++) {
						TableRow row = (TableRow) weatherHolder.monthTable.getChildAt(i);
						int childCount = row.getChildCount();
						for (int j = 0; j < childCount; j++) {
							View view = row.getChildAt(j);
							view.setTag(convertView);
							view.setOnClickListener(clickListener);
						}
					}
					convertView.setTag(weatherHolder);
				} else {
					weatherHolder = (ChildWeatherViewHolder) convertView.getTag();
				}
				// Each bind shows weather entry 0; other months appear only after a month cell is
				// tapped.
				DestinationWeather destWeather = weather.get(0);
				weatherHolder.rainDays.setText(getRainDaysString(destWeather.getRainDays()));
				String str = String.format(getString(R.string.destination_weather_temperature),
						destWeather.getMinTemperature(), destWeather.getMaxTemperature());
				weatherHolder.mTemperature.setText(str);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Examples: 5 tips with weather give 6 groups, 5 tips without weather give 5, and null
			// data gives 0.
			return data == null ? 0 : weather == null ? data.size() : data.size() + 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.act_destination_guide_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTextguideTitle = (TextView) convertView.findViewById(R.id.guide_title);
				viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every group takes its tip's name except the extra weather group at index
			// data.size().
			if (weather == null || groupPosition != data.size()) {
				viewHolder.mTextguideTitle.setText(data.get(groupPosition).getName());
			} else {
				viewHolder.mTextguideTitle.setText(getText(R.string.destination_weather_label));
			}
			// An expanded group gets the highlight colour and an up arrow; a collapsed one gets
			// black text and a down arrow.
			if (isExpanded) {
				viewHolder.mTextguideTitle.setTextColor(getResources().getColor(R.color.font_tip_text));
				viewHolder.arrow.setImageResource(R.drawable.icon_destination_brief_title_arrows_up);
			} else {
				viewHolder.mTextguideTitle.setTextColor(getResources().getColor(R.color.font_black_1));
				viewHolder.arrow.setImageResource(R.drawable.icon_destination_brief_title_arrows_down);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// Highlights the clicked month cell and returns its month index (four months per row).
		private int updateMonthView(TableLayout layout, View clickView) {
			int pos = -1;
			// Without a table no cell can match, so the result is -1.
			if (layout == null) {
				return pos;
			}
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				TableRow row = (TableRow) layout.getChildAt(i);
				int childCount = row.getChildCount();
				for (int j = 0; j < childCount; j++) {
					TextView view = (TextView) row.getChildAt(j);
					if (view == clickView) {
						// The index counts row by row: row 2, column 1 gives 2*4+1 = 9. Every
						// other cell is reset to dark text with no background, so only the tapped
						// cell stays highlighted.
						pos = i * 4 + j;
						view.setTextColor(Color.WHITE);
						view.setBackgroundResource(R.drawable.date_tips_checked);
					} else {
						view.setTextColor(0xFF333333);
						view.setBackgroundDrawable(null);
					}
				}
			}
			return pos;
		}
	}

	/**
	 * Holder for the weather child's month table and its two text fields.
	 */
	static class ChildWeatherViewHolder {
		TableLayout monthTable;
		TextView rainDays;
		TextView mTemperature;
	}

	/**
	 * Holder for a group header's title and arrow.
	 */
	static class ViewHolder {
		ImageView arrow;
		TextView mTextguideTitle;
	}

	/**
	 * Holder for a tip child; stored as the tag of its root view.
	 */
	static class ChildViewHolder {
		View container;
		TextView textView;
		HListView userList;
		View bottomLayout;
		View tipBtn;
		View noTipView;
	}

	/**
	 * Requests "destinations/tips/<id>.json" and fills the adapter from the callback; nothing is
	 * requested while id is -1.
	 */
	private void loadTips() {
		if (id != -1) {
			String url = "destinations/tips/" + id + ".json";
			BradaLorClient.getDestinationTips(new ResponseCallback<DestinationTips>(getApplicationContext()) {

				@Override
				public void onSuccess(JSONObject response, DestinationTips data) {
					super.onSuccess(response, data);
					// The title switches to the name returned by the server.
					setTitle(String.format(getString(R.string.destination_guide_label), data.getNameCN()));
					adapter.setData(data.getTips(),data.getWeather());
					// The footer appears only when there are no tips and no weather, and the
					// dividers are removed so the empty list shows no lines.
					if (data.getTips().size() == 0 && data.getWeather() == null) {
						listView.setDividerHeight(0);
						noTipView.setVisibility(View.VISIBLE);
						listView.addFooterView(noTipView);
					}
					// setContentShown(true) already hides the loading view; the next call repeats
					// that.
					setContentShown(true);
					setLoadingViewVisibility(false);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					// On failure, the list, the footer and the loading view are all hidden.
					setContentShown(false);
					noTipView.setVisibility(View.GONE);
					setLoadingViewVisibility(false);
				}
			}, url);
		}
	}

	/**
	 * Fades the list in or out and sets the loading view to the opposite state.
	 */
	void setContentShown(boolean shown) {
		if (shown) {
			listView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			listView.setVisibility(View.GONE);
		}
		setLoadingViewVisibility(!shown);
	}

	/**
	 * Fades the progress container in or out according to the flag.
	 */
	void setLoadingViewVisibility(boolean shown) {
		if (!shown) {
			refreshView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			refreshView.setVisibility(View.GONE);
		} else {
			refreshView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			refreshView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start and end offsets of an image span within the spanned text, kept so a replacement span
	 * can cover the same range.
	 */
	static class Position {
		public Position(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}

		int start;
		int end;
	}

	/**
	 * Returns null only when ssb is null; otherwise it returns a list, possibly empty, pairing
	 * each ImageSpan with its range. The caller therefore checks for both null and empty.
	 */
	List<Pair<ImageSpan, Position>> getImageSpans(SpannableStringBuilder ssb) {
		List<Pair<ImageSpan, Position>> result = null;
		if (ssb != null) {
			ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
			if (spans != null) {
				Position p;
				result = new ArrayList<Pair<ImageSpan, Position>>();
				for (int i = 0; i < spans.length; i++) {
					ImageSpan img = spans[i];
					int start = ssb.getSpanStart(img);
					int end = ssb.getSpanEnd(img);
					p = new Position(start, end);
					result.add(new Pair<ImageSpan, Position>(img, p));
				}
			}
		}
		return result;
	}

	/**
	 * Downloads each missing inline image into the media cache in the background and publishes one
	 * progress update per image. On the UI thread, each update inserts a scaled drawable into the
	 * shared text.
	 */
	private class ImageLoadTask extends AsyncTask<String, Pair<ImageSpan, Position>, Drawable> {

		DisplayMetrics metrics = new DisplayMetrics();
		TextView textView;
		SpannableStringBuilder ssb;
		List<Pair<ImageSpan, Position>> imgs;

		public ImageLoadTask(TextView view, SpannableStringBuilder ssb, List<Pair<ImageSpan, Position>> imgs) {
			this.textView = view;
			this.ssb = ssb;
			this.imgs = imgs;
		}

		@Override
		protected void onPreExecute() {
			// Display metrics are read on the UI thread before the background work starts, for use
			// in the scaling step.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			File cache;
			for (Pair<ImageSpan, Position> img : imgs) {
				cache = getImageFile(img.first);
				// A file already in the cache is reused; only missing images are downloaded and
				// saved under a name generated from the source URL.
				if (!cache.isFile()) {
					URL url = null;
					try {
						url = new URL(img.first.getSource());
						Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
						if (bitmap != null) {
							CacheManager cm = CacheManager.getInstance(getApplicationContext());
							cache = cm.getMediaFile(CacheManager.getDefaultFileNameGenerator().generate(
									img.first.getSource()));
							BitmapUtils.saveBitmap(bitmap, cache, true);
						}
					} catch (Exception e) {
						// a failed download leaves the image out
					}
				}
				// Progress is published even when a download fails; the update checks that the
				// file exists, so a failed image simply stays absent.
				publishProgress(img);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Pair<ImageSpan, Position>... values) {
			// Skips the update when the TextView has since been bound to another task or to none.
			if (textView.getTag() != this) {
				return;
			}
			Pair<ImageSpan, Position> img = values[0];
			File cache = getImageFile(img.first);
			if (cache.isFile()) {
				Drawable d = new BitmapDrawable(getResources(), cache.getAbsolutePath());
				// Scales the image by density and caps it at screen width while keeping the aspect
				// ratio. Example at density 2 on a 720 px screen: 400x300 scales to 800 wide,
				// which exceeds 720, so height = 300*720/400 = 540 and width = 720. A 200x100
				// image becomes 400x200.
				int originalWidthScaled = (int) (d.getIntrinsicWidth() * metrics.density);
				int originalHeightScaled = (int) (d.getIntrinsicHeight() * metrics.density);
				int width;
				int height;
				if (originalWidthScaled > metrics.widthPixels) {
					height = d.getIntrinsicHeight() * metrics.widthPixels / d.getIntrinsicWidth();
					width = metrics.widthPixels;
				} else {
					height = originalHeightScaled;
					width = originalWidthScaled;
				}
				d.setBounds(0, 0, width, height);
				ImageSpan newImg = new ImageSpan(d, img.first.getSource());
				// The new span covers the range the original image span had, and the text is set
				// again so the change shows.
				ssb.setSpan(newImg, img.second.start, img.second.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(ssb);
			}
		}

		/**
		 * Uses the same name generator as the download step, so the lookup finds the file that was
		 * saved there.
		 */
		private File getImageFile(ImageSpan img) {
			CacheManager cm = CacheManager.getInstance(getApplicationContext());
			File file = cm.getMediaFile(CacheManager.getDefaultFileNameGenerator().generate(img.getSource()));
			return file;
		}
	}

	/**
	 * Footer button handler: after an authorization check, opens the add-tip screen for the
	 * destination itself, with its name and id, rather than for a single tip.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (BradaLorApplication.checkAuthorization(DestinationTipsActivity.this, -1, -1)) {
				Intent intent = new Intent(getApplicationContext(), DestinationAddTipActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("target_type", "DestinationTip");
				intent.putExtra("target_id", id);
				startActivity(intent);
			}
		}
	};
}
