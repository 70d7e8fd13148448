package com.bradalor.android.verify;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;

import com.bradalor.android.R;
import com.bradalor.android.customview.dialogfrag.DialogInput;
import com.bradalor.android.utils.PhoneAnalyser;

import ctrip.android.view.slideviewlib.CheckLoginConfig;
import ctrip.android.view.slideviewlib.ISlideCheckAPI;
import ctrip.android.view.slideviewlib.SlideAPIFactory;
import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * The phone check before a user with no phone number comments: asks for the number, then runs the
 * slide check; the number goes back through verifySuccess once the check passes.
 */
public class VerifyEnter {

	/**
	 * The same APP_ID is both used to create the slide API and reported as the client.
	 */
	private static final String APP_ID = "bradalor";
	private static final String BUSINESS_SITE = "comment";

	/**
	 * activity must be a FragmentActivity, since the dialog is shown through its support fragment
	 * manager; any other Activity throws ClassCastException.
	 */
	public static void startVerify(final Activity activity, final String userId, final VerifyCallBack callBack) {
		DialogInput input = new DialogInput();
		Bundle args = new Bundle();
		args.putString("title", activity.getString(R.string.verify_phone_title));
		args.putString("hint", activity.getString(R.string.verify_phone_hint));
		args.putInt("input_type", InputType.TYPE_CLASS_PHONE);
		input.setArguments(args);
		input.setOnContentSetListener(new DialogInput.OnContentSetListener() {
			@Override
			public void onContentSet(String phone) {
				// A blank or all-space entry fails without running the slide check; otherwise the
				// trimmed number goes on.
				if (TextUtils.isEmpty(phone.trim())) {
					callBack.verifyFailed();
				} else {
					slideCheck(activity, userId, phone.trim(), callBack);
				}
			}

			@Override
			public void onCancel() {
				callBack.verifyFailed();
			}
		});
		input.show(((FragmentActivity) activity).getSupportFragmentManager());
	}

	static void slideCheck(Activity activity, String userId, final String phone, final VerifyCallBack callBack) {
		ISlideCheckAPI api = SlideAPIFactory.createSlideAPI(activity, APP_ID, BUSINESS_SITE);
		// userId travels with the request as the device info's uid.
		api.setDeviceInfo(new DeviceInfo(activity, userId));
		api.sendRequest(new SlideUtil.CheckLoginListener() {
			@Override
			public void onSuccess(String token, String rid) {
				// The token and rid are not kept; only the phone number entered goes back.
				callBack.verifySuccess(phone);
			}

			@Override
			public void onFail(String message) {
				callBack.verifyFailed();
			}

			@Override
			public void onCancel() {
				// Cancelling the check fails the same way as a failed check.
				callBack.verifyFailed();
			}
		}, null, false);
	}

	/** What the check is told of this phone. */
	static class DeviceInfo implements CheckLoginConfig.IDeviceInfoConfigSource {
		final Context context;
		final String uid;

		DeviceInfo(Context context, String uid) {
			this.context = context;
			this.uid = uid;
		}

		/**
		 * Fields this class does not fill return empty strings, never null.
		 */
		public String getCarrier() {
			return "";
		}

		public String getOsName() {
			return "android";
		}

		public String getOsVer() {
			return PhoneAnalyser.readAndroidVersion();
		}

		public String getAppVer() {
			return PhoneAnalyser.readAppVersion(context);
		}

		public String getClient() {
			return APP_ID;
		}

		public String getDeviceName() {
			return PhoneAnalyser.readDeviceVersion();
		}

		public String getIdfa() {
			return "";
		}

		public String getMac() {
			return "";
		}

		public String getUid() {
			return uid;
		}

		public String getGpsLongitude() {
			return "";
		}

		public String getGpsLatitude() {
			return "";
		}

		public String getEnvDeviceName() {
			// The build's device name, not the manufacturer and model reported by getDeviceName.
			return Build.DEVICE;
		}

		public String getEnvAndroidID() {
			return "";
		}

		public String getEnvSerialNum() {
			return "";
		}
	}
}
