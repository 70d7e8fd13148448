/*
 * Shows a toolbox panel for a destination chosen elsewhere. onResume reads the destination as JSON
 * from preferences; if its id differs from the current one, setDestination reveals the content and
 * requests the chest data. The chest response is kept in responseChest and fills the temperature
 * and time views. The translate, account-book and exchange buttons read it too, and the last two
 * do nothing until it carries country and currency fields. Separately, onViewCreated refreshes
 * exchange rates into SharedPreferencesManager when the stored request time has expired or no
 * cached GET response exists.
 */
package com.bradalor.android.wiki.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bradalor.android.R;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.wiki.WikiClient;
import com.bradalor.android.api.wiki.object.ObjectArrayRequest;
import com.bradalor.android.api.wiki.object.ObjectArrayRequest.ObjectArrayListener;
import com.bradalor.android.api.wiki.object.ObjectRequest;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.Chest;
import com.bradalor.android.model.wiki.DestinationChild;
import com.bradalor.android.model.wiki.ExchangesObject;
import com.bradalor.android.utils.StringUtils;
import com.bradalor.android.wiki.activity.DestinationAllAttractionsMapActivity_;
import com.bradalor.android.wiki.activity.DestinationCountryActivity_;
import com.bradalor.android.wiki.activity.WikiAccountActivity_;
import com.bradalor.android.wiki.activity.WikiExchangeRateActivity_;
import com.bradalor.android.wiki.activity.WikiVoiceActivity_;
import com.bradalor.android.wiki.preferences.MyPref_;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class DestinationChestFragment extends Fragment implements OnClickListener {

	private DestinationChild destination;

	View rootView;

	ViewHolder mViewHolder;

	@Pref
	MyPref_ mPref;

	public DestinationChild getDestination() {
		return destination;
	}

	/**
	 * Needs onCreateView to have run, since it touches mViewHolder. A null destination is stored
	 * but leaves the views unchanged.
	 */
	public void setDestination(DestinationChild destination) {
		this.destination = destination;
		if (this.destination != null) {
			this.mViewHolder.emptyViewLayout.setVisibility(View.GONE);
			this.mViewHolder.loadView.setVisibility(View.VISIBLE);
			this.mViewHolder.contentViewLayout.setVisibility(View.VISIBLE);
			this.mViewHolder.destiantionName.setText(this.destination.getNameZhCn());
			getData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_destination_chest,
				container, false);
		mViewHolder = new ViewHolder();
		mViewHolder.contentViewLayout = rootView.findViewById(R.id.contentViewLayout);
		mViewHolder.emptyViewLayout = rootView.findViewById(R.id.empty_layout);
		mViewHolder.openCountryBtn = (Button) rootView.findViewById(R.id.open_country);
		mViewHolder.destiantionName = (TextView) rootView.findViewById(R.id.destinationName);
		mViewHolder.tempLow = (TextView) rootView.findViewById(R.id.chest_temp_low);
		mViewHolder.tempHigh = (TextView) rootView.findViewById(R.id.chest_temp_high);
		mViewHolder.time = (TextView) rootView.findViewById(R.id.chest_time);
		mViewHolder.chest_translate = (TextView) rootView.findViewById(R.id.chest_translate);
		mViewHolder.chest_account = (TextView) rootView.findViewById(R.id.chest_account);
		mViewHolder.chest_map = (TextView) rootView.findViewById(R.id.chest_map);
		mViewHolder.chest_exchange = (TextView) rootView.findViewById(R.id.chest_exchange);
		mViewHolder.loadView = rootView.findViewById(R.id.loadingView);
		mViewHolder.chest_translate.setOnClickListener(this);
		mViewHolder.chest_account.setOnClickListener(this);
		mViewHolder.chest_map.setOnClickListener(this);
		mViewHolder.chest_exchange.setOnClickListener(this);
		mViewHolder.destiantionName.setOnClickListener(this);
		mViewHolder.openCountryBtn.setOnClickListener(this);
		return rootView;
	}
	/**
	 * Last successful chest response; null until one arrives. It is read by the click handlers.
	 */
	Chest responseChest;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getCurrencyExchange();
	}

	@Override
	public void onResume() {
		super.onResume();
		String destinationInfoString = mPref.destinationToolObject().get();
		if (!StringUtils.isEmpty(destinationInfoString)) {
			DestinationChild toolModel = GsonHelper.getGsonInstance().fromJson(destinationInfoString, DestinationChild.class);
			// Reloads only when the saved id changes. With saved id 15 and current id 12 it
			// refetches; with 12 and 12 it keeps what is shown.
			if (destination == null || destination.getId() != toolModel.getId()) {
				setDestination(toolModel);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.destinationName:
		case R.id.open_country:
			DestinationCountryActivity_.intent(getActivity()).start();
			break;
		case R.id.chest_translate:{
			MobclickAgent.onEvent(getActivity(), "toolbox_translate");
			// Falls back to "en" when no chest response has arrived yet.
			String coutryCode = "en";
			if (responseChest!=null) {
				coutryCode = responseChest.getLanguageCode();
			}
			WikiVoiceActivity_.intent(this).languageCode(coutryCode).start();
			break;
		}
		case R.id.chest_account:
			// The empty branch ignores taps until the chest has a country name, currency code and
			// currency display.
			if (responseChest==null||responseChest.getCountry_name()==null||responseChest.getCurrency_code()==null||responseChest.getCurrency_display()==null) {
				
			}else{
				WikiAccountActivity_.intent(this).destinationID(destination.getId())
				.country_name(responseChest.getCountry_name())
				.currency_code(responseChest.getCurrency_code())
				.currency_display(responseChest.getCurrency_display())
				.start();
				MobclickAgent.onEvent(getActivity(), "toolbox_accountbook");
			}
			break;
		case R.id.chest_map:
			MobclickAgent.onEvent(getActivity(), "toolbox_map");
			// Opens the attractions map with the current destination's id and name.
			DestinationAllAttractionsMapActivity_.intent(this).destinationId(destination.getId()).destinationName(destination.getNameZhCn()).start();
			break;
		case R.id.chest_exchange:
			if (responseChest==null||responseChest.getCountry_name()==null||responseChest.getCurrency_code()==null||responseChest.getCurrency_display()==null) {
			}else{
				MobclickAgent.onEvent(getActivity(), "toolbox_currency");
				WikiExchangeRateActivity_.intent(this)
				.country_name(responseChest.getCountry_name())
				.currency_code(responseChest.getCurrency_code())
				.currency_display(responseChest.getCurrency_display())
				.start();
			}
			break;
		default:
			break;
		}
	}

	private void getData() {
		WikiClient.addToRequestQueue(WikiClient.getDestinationChestRequest(getDestination().getId(), new Listener<Chest>() {

			@Override
			public void onResponse(Chest response) {
				// The response can arrive after the fragment is detached, when getString and the
				// views are no longer usable, so it is dropped.
				if (!isAdded()) {
				    return;
				}
				if (response != null) {
					responseChest = response;
					// The ℃ sign is appended and then made superscript at 0.4 size. For tempMin 5
					// the text is "5℃", and both spans cover index 1 to 2, the last character.
					SpannableString lowString = new SpannableString(response.getTempMin() + "℃");
					SpannableString highString = new SpannableString(response.getTempMax() + "℃");
					
					lowString.setSpan(new SuperscriptSpan(), lowString.length() - 1, lowString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					highString.setSpan(new SuperscriptSpan(), highString.length() - 1, highString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
					lowString.setSpan(new RelativeSizeSpan(0.4f), lowString.length() - 1, lowString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					highString.setSpan(new RelativeSizeSpan(0.4f), highString.length() - 1, highString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
					mViewHolder.tempHigh.setText(highString);
					mViewHolder.tempLow.setText(lowString);
					mViewHolder.time.setText(getString(R.string.chest_time, response.getCurrentTime()));
					mViewHolder.loadView.setVisibility(View.GONE);
				}
			}
		}, new ObjectRequest.RequestErrorListener<Chest>() {
			@Override
			public void onRequestError(VolleyError error, boolean isCachedDelivered) {
				if (!isAdded()) {
				    return;
				}
				// On failure the fields show "--" and the loading view is hidden, so the panel
				// does not stay in a loading state.
				mViewHolder.tempHigh.setText("--");
				mViewHolder.tempLow.setText("--");
				mViewHolder.time.setText(getString(R.string.chest_time, "--"));
				mViewHolder.loadView.setVisibility(View.GONE);
			}
		}), "getchest");
	}

	private void getCurrencyExchange() {
		// Expiry is read before the request is built; the result decides between a direct network
		// call and a cache check.
		boolean isExpired = SharedPreferencesManager.getInstance().isLastRequestCurrencyTimeExpired();
		ObjectArrayRequest<ExchangesObject> request = WikiClient.getCurrencyExchanges(new ObjectArrayListener<ExchangesObject>() {
			@Override
			public void onResponse(List<ExchangesObject> responseList) {
				if (!isAdded()) {
				    return;
				}
				// Each rate is stored under its currency code. An empty or null list leaves the
				// stored rates unchanged.
				if (responseList != null && responseList.size() > 0) {
					for(ExchangesObject object : responseList) {
						SharedPreferencesManager.getInstance().setExchangeRateByCurrencyCode(object.getKey(), object.getExchange_rate());
					}
				}
			}
		}, new ObjectArrayRequest.RequestErrorListener<ExchangesObject>() {
			// Errors are ignored, so previously stored rates stay in use.
			@Override
			public void onRequestError(VolleyError error, boolean isCachedDelivered) {
			}
		});
		if (isExpired) {
			updateData(request);
		} else {
			getDataFromCache(request);
		}
	}

	/**
	 * Runs off the UI thread for the Volley cache lookup. It falls back to the network when the
	 * request is missing, is not a GET, or has no cached entry.
	 */
	@Background
	void getDataFromCache(ObjectArrayRequest<ExchangesObject> request) {
		if(request == null || request.getMethod() != Request.Method.GET || WikiClient.getCache().get(request.getCacheKey()) == null) {
			updateData(request);
		}
	}

	@UiThread
	void updateData(ObjectArrayRequest<ExchangesObject> request) {
		SharedPreferencesManager.getInstance().setLastRequestCurrencyTime(
				System.currentTimeMillis());
		WikiClient.addToRequestQueue(request, "getCurrencyExchanges");
	}

	/**
	 * Views looked up once in onCreateView and reused by setDestination and the response
	 * callbacks.
	 */
	static class ViewHolder {
		View emptyViewLayout;
		View contentViewLayout;
		Button openCountryBtn;
		TextView destiantionName;
		TextView tempLow;
		TextView tempHigh;
		TextView time;
		TextView chest_translate;
		TextView chest_account;
		TextView chest_map;
		TextView chest_exchange;
		View loadView;
	}

}
