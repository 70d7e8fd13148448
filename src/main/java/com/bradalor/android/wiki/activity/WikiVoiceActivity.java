/*
 * An Android screen that translates typed or dictated text from a chosen source language into a
 * chosen target language and keeps a history list. Typed text and speech-recognizer results are
 * gathered in currentSrcInfo, which translateText sends to WikiClient with the codes of
 * leftMenuItem and rightMenuItem. A usable reply becomes a TranslationModel that is put at the top
 * of listData, stored in WikiDataCache and shown through the adapter. Both language popups share
 * the list "data", whose leading "auto" entry is present only while the source popup is shown. The
 * field setup in init must run before any click handler, and touches are ignored while the loading
 * view is visible.
 */
package com.bradalor.android.wiki.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.wiki.WikiClient;
import com.bradalor.android.customview.popupmenu.CustomContextMenu;
import com.bradalor.android.customview.popupmenu.CustomMenuItem;
import com.bradalor.android.model.wiki.TransResult;
import com.bradalor.android.model.wiki.TranslationModel;
import com.bradalor.android.model.wiki.TranslationResult;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.wiki.ResponseJsonParser;
import com.bradalor.android.wiki.adapter.VoiceTranslationAdapter;
import com.bradalor.android.wiki.database.WikiDataCache;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the adapter's callback for expanding and deleting history rows and as the listener for
 * both language popups.
 */
@EActivity(R.layout.act_voice)
public class WikiVoiceActivity extends BaseBackActivity implements
		VoiceTranslationAdapter.OnItemOperationCallBack,
		CustomContextMenu.OnCustomMenuItemClickListener {

	@ViewById(R.id.list)
	ListView listView;

	@ViewById(R.id.loading_layout)
	View loading;

	@ViewById(R.id.comment_content)
	EditText translaterEditText;

	// 听写对象
	private SpeechRecognizer mIat;
	// 听写UI
	private RecognizerDialog iatDialog;

	@ViewById(R.id.fromCodeTextLayout)
	View leftLayout;

	@ViewById(R.id.toCodeTextLayout)
	View rightLayout;

	@ViewById(R.id.changeCodeLayout)
	View buttonLayout;

	@ViewById(R.id.fromCodeText)
	TextView fromView;

	@ViewById(R.id.toCodeText)
	TextView toView;

	@ViewById(R.id.changeCode)
	ImageButton changeButton;

	@ViewById(R.id.translate_submit)
	ImageButton translateButton;

	/**
	 * Filled from the "fromcode" intent extra when present; despite the key, it sets the initial
	 * target language, not the source.
	 */
	@Extra("fromcode")
	String languageCode = "en";

	boolean isShowDialog = true;

	int ret = 0;// 函数调用返回值

	int animationFlag;
	int animationTime = 500;

	int toX;
	/**
	 * Source text buffer, appended to by typing and by each dictation chunk and emptied by
	 * cleanCurrentData after every reply or error.
	 */
	StringBuilder currentSrcInfo = new StringBuilder();
	/**
	 * Receives the first translated entry of a reply and is then copied into the history model.
	 */
	StringBuilder currentDstInfo = new StringBuilder();

	CustomMenuItem leftMenuItem;
	CustomMenuItem rightMenuItem;
	VoiceTranslationAdapter lisAdapter;
	List<TranslationModel> listData;
	List<CustomMenuItem> data;

	Point screenSize = new Point();

	@AfterViews
	void init() {
		// Starts disabled; the text watcher enables it once the field holds at least one
		// character.
		translateButton.setEnabled(false);
		getActionBar().setTitle(R.string.chest_translate);
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(screenSize);
		translaterEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A null event comes from a soft-keyboard action; with a hardware key only
						// the key-up triggers, so one Enter press translates once rather than on
						// both down and up. Every action is reported as handled.
						if (event == null
								|| event.getAction() == KeyEvent.ACTION_UP) {
							switch (actionId) {
							case EditorInfo.IME_ACTION_UNSPECIFIED:
							case EditorInfo.IME_ACTION_DONE:
							case EditorInfo.IME_ACTION_GO:
							case EditorInfo.IME_ACTION_SEND:
								gotoTranslater();
								break;
							}
						}
						return true;
					}
				});
		translaterEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							ActivityUtils.showInputMethod(
									WikiVoiceActivity.this, translaterEditText);
						} else {
							ActivityUtils.hideInputMethod(
									WikiVoiceActivity.this, translaterEditText);
						}
					}
				});
		translaterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text enables the button, including whitespace that later trims to
				// an empty string.
				translateButton.setEnabled(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 初始化听写Dialog
		iatDialog = new RecognizerDialog(this, mInitListener);

		// The source starts as automatic detection and the target comes from the intent extra.
		leftMenuItem = new CustomMenuItem("自动检测", "auto");
		rightMenuItem = new CustomMenuItem(languageCode);
		updateTabsTitle();

		// Thirteen fixed languages; fromTextClick puts an "auto" entry at index 0 so the source
		// popup has fourteen items.
		data = new ArrayList<CustomMenuItem>();
		listData = new ArrayList<TranslationModel>();
		data.add(new CustomMenuItem("中文", "zh"));
		data.add(new CustomMenuItem("粤语", "yue"));
		data.add(new CustomMenuItem("英语", "en"));
		data.add(new CustomMenuItem("日语", "jp"));
		data.add(new CustomMenuItem("韩语", "kor"));
		data.add(new CustomMenuItem("西班牙语", "spa"));
		data.add(new CustomMenuItem("法语", "fra"));
		data.add(new CustomMenuItem("泰语", "th"));
		data.add(new CustomMenuItem("阿拉伯语", "ara"));
		data.add(new CustomMenuItem("俄罗斯语", "ru"));
		data.add(new CustomMenuItem("葡萄牙语", "pt"));
		data.add(new CustomMenuItem("德语", "de"));
		data.add(new CustomMenuItem("意大利语", "it"));

		lisAdapter = new VoiceTranslationAdapter(this, listData);
		lisAdapter.setListener(this);
		listView.setAdapter(lisAdapter);
		listView.setClickable(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
		// Any change of scroll state, such as the start of a fling, hides the keyboard.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ActivityUtils.hideInputMethod(WikiVoiceActivity.this,
						translaterEditText);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Runs after the adapter is attached, so its notifyDataSetChanged refreshes the visible
		// list.
		loadHistoryData();
	}

	/**
	 * The buffer is appended to rather than replaced, so it relies on having been emptied after
	 * the previous request; the trimmed result is what gets sent.
	 */
	void gotoTranslater() {
		ActivityUtils.hideInputMethod(this, translaterEditText);
		currentSrcInfo.append(translaterEditText.getText().toString().trim());
		translateText(currentSrcInfo.toString().trim());
	}

	void loadHistoryData() {
		// Appends every cached entry to whatever listData already holds.
		listData.addAll(WikiDataCache.getInstance().getAllTranslationData());
		lisAdapter.notifyDataSetChanged();
	}

	@Click(R.id.translate_submit)
	void onTranslateClick() {
		MobclickAgent.onEvent(this, "translate_text");
		gotoTranslater();
	}

	@Click(R.id.fromCodeTextLayout)
	void fromTextClick() {
		ActivityUtils.hideInputMethod(this, translaterEditText);
		// The check looks only at index 0, so "auto" is added at most once however often the popup
		// opens.
		if (!data.get(0).code.equalsIgnoreCase("auto")) {
			data.add(0, new CustomMenuItem("自动检测", "auto"));
		}
		CustomContextMenu customContextMenu = new CustomContextMenu(this);
		customContextMenu.setOnMenuItemClickListener(this);
		customContextMenu.setBackground(R.drawable.translation_bg,
				R.drawable.bg_attraction_empty);
		// The popup is as wide as the source tab and 60% of the screen height, for example 1152 px
		// on a 1920 px tall screen.
		customContextMenu.show(fromView, R.menu.popup_language_menu,
				fromView.getMeasuredWidth(), (int) (screenSize.y * 0.6), 0,
				data, leftMenuItem.getCodeIndex());
	}

	@Click(R.id.toCodeTextLayout)
	void toTextClick() {
		ActivityUtils.hideInputMethod(this, translaterEditText);
		// Removes the leading "auto" entry so automatic detection cannot be picked as a target.
		if (data.get(0).code.equalsIgnoreCase("auto")) {
			data.remove(0);
		}
		CustomContextMenu customContextMenu = new CustomContextMenu(this);
		customContextMenu.setOnMenuItemClickListener(this);
		customContextMenu.setBackground(R.drawable.translation_bg,
				R.drawable.bg_attraction_empty);
		// The index passed here is rightMenuItem.getCodeIndex() minus one, whereas the source
		// popup passes getCodeIndex() unchanged; the two lists differ only by the leading "auto"
		// entry.
		customContextMenu.show(toView, R.menu.popup_language_menu,
				fromView.getMeasuredWidth(), (int) (screenSize.y * 0.6), 0,
				data, rightMenuItem.getCodeIndex() - 1);
	}

	/**
	 * dip转为像素
	 */
	public static float dipToPixels(Context context, float dipValue) {
		// DIP values are multiplied by the display density, so 16 dip on a density of 2.0 gives
		// 32.0 px.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	@Click(R.id.changeCode)
	void changeCodebutonClick() {
		CustomMenuItem tempMenuItem = leftMenuItem;
		// Swapping is skipped while the source is "auto", which keeps "auto" out of the target
		// slot; zh to en becomes en to zh.
		if (!tempMenuItem.code.equalsIgnoreCase("auto")) {
			leftMenuItem = rightMenuItem;
			rightMenuItem = tempMenuItem;
			updateTabsTitle();
		}
	}

	private void updateTabsTitle() {
		// Called whenever the pair changes outside the popup, which updates the tab labels itself.
		fromView.setText(leftMenuItem.getZH_CNName());
		toView.setText(rightMenuItem.getZH_CNName());
	}

	@Click(R.id.translate_voice)
	void onRecognizeClicked() {
		// Empties the buffers first so chunks from an earlier session are not prepended to the new
		// dictation.
		cleanCurrentData();
		// Parameters are reapplied before every session.
		setParam();
		if (isShowDialog) {
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();
		}
	}

	void cleanCurrentData() {
		currentDstInfo.setLength(0);
		currentSrcInfo.setLength(0);
	}

	void onCancelClicked() {
		cleanCurrentData();
		mIat.cancel();
	}

	void onStopClicked() {
		cleanCurrentData();
		mIat.stopListening();
	}

	private void translateText(String src) {
		// While this view is visible, dispatchTouchEvent swallows all touches until the success or
		// error callback hides it.
		loading.setVisibility(View.VISIBLE);
		WikiClient.getTranslationResult(src, leftMenuItem.code,
				rightMenuItem.code, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loading.setVisibility(View.GONE);
						TranslationResult result = ResponseJsonParser
								.parseBaiduResult(response);
						// A missing or empty result hides the loading view and empties the
						// buffers. Only the first translation entry is used.
						if (result != null && result.getTransResults() != null
								&& !result.getTransResults().isEmpty()) {
							currentDstInfo.append(((TransResult) result
									.getTransResults().get(0)).getDstInfo());
							TranslationModel model = new TranslationModel(
									currentSrcInfo.toString(),
									currentDstInfo.toString());
							// Locks listData like onDeleteViewClick does, so list and cache change
							// together.
							synchronized (listData) {
								listData.add(0, model);
								WikiDataCache.getInstance()
										.insertTranslationData(model);
							}
							lisAdapter.notifyDataSetChanged();

							ActivityUtils.hideInputMethod(
									WikiVoiceActivity.this, translaterEditText);
							// Clears the input and buffers and scrolls to the new entry at
							// position 0.
							translaterEditText
									.setHint(R.string.translation_content_hint);
							translaterEditText.setText(null);
							cleanCurrentData();
							listView.smoothScrollToPosition(0);
						} else {
							cleanCurrentData();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the buffers are emptied too, so the next attempt
						// starts from fresh text.
						loading.setVisibility(View.GONE);
						cleanCurrentData();
						Toast.makeText(WikiVoiceActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 参数设置
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");

		// 设置语音前端点:静音超时时间

		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音

		mIat.setParameter("vad_eos", "700");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path",
				"/sdcard/wiki/wavaudio.pcm");
	}

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// 识别结果
		public void onResult(RecognizerResult results, boolean isLast) {

			// Results arrive in chunks; each parsed chunk is appended, and only the final one
			// sends the whole text, so the chunks "今天" and "天气" are translated as "今天天气".
			String text = ResponseJsonParser.parseIatResult(results
					.getResultString());
			currentSrcInfo.append(text);
			if (isLast) {
				MobclickAgent.onEvent(WikiVoiceActivity.this, "translate_voice");
				translateText(currentSrcInfo.toString().trim());
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any recognition in progress before the recognizer is released.
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	public void onMenuItemClick(CustomMenuItem item, View actionview) {
		// Compares by identity with the anchor view that was passed to show, which tells the
		// source popup from the target popup.
		if (actionview == fromView) {
			fromView.setText(item.getZH_CNName());
			leftMenuItem = item;
		} else if (actionview == toView) {
			toView.setText(item.getZH_CNName());
			rightMenuItem = item;
		}
	}

	@Override
	public void onExpandViewClick(TranslationModel model) {
		// Opens the full-text screen with the translated text of the row.
		TranslationFullTextActivity_.intent(this).desc(model.getDstData())
				.start();
	}

	@Override
	public void onDeleteViewClick(TranslationModel model) {
		// Removes the row from memory and from the cache under the same lock used when adding.
		synchronized (listData) {
			listData.remove(model);
			WikiDataCache.getInstance().deleteTranslationData(model);
			lisAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event, so no child view receives touches while a translation
		// request is pending.
		if (loading.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
