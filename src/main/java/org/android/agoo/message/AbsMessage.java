/*
 * Base for a message channel whose subclasses supply connect, isConnected and disconnect, and feed
 * raw server replies to handleResponse. A successful parsed result has its data read as a JSON
 * object, and each entry of its "message_list" array goes to the listener as JSON text. A failed
 * result has its return code reported, and only the two device-token codes reach the listener's
 * error callback. Bad replies are recorded and logged, not thrown.
 */
package org.android.agoo.message;

import android.content.Context;
import android.text.TextUtils;

import org.android.agoo.helper.AgooLog;
import org.android.agoo.helper.StatusRecorder;
import org.android.agoo.net.mtop.MtopResponseHelper;
import org.android.agoo.net.mtop.Result;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMessage {

	private static final String TAG = "AbsMessage";
	protected volatile Context context;
	private volatile MessageListener listener;
	protected volatile String messageId;
	protected volatile String deviceToken;
	protected String messageType;
	private volatile String messageUrl;


	protected  AbsMessage(Context context,MessageListener listener){
		this.context = context;
		this.listener = listener;
	}

	public void setMessageId(String messageId){
		this.messageId =  messageId;
	}
	protected String getMessageId() {
		return messageId;
	}
	public void setDeviceToken(String deviceToken){
		this.deviceToken = deviceToken;
	}
	protected String getDeviceToken() {
		return deviceToken;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public abstract void connect();
	public abstract boolean isConnected();
	public abstract void disconnect();
	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	public String getMessageUrl() {
		return this.messageUrl;
	}

	protected void handleError(String error){
		listener.onHandleError(error);

	}

	/**
	 * Any Throwable from parsing, the code checks or the listener is caught here, so callers never
	 * see an exception; the raw info is then reported as a bad response.
	 */
	protected void handleResponse(String info){
		try {

			Result result = MtopResponseHelper.parse(info);
			if (result.isSuccess()) {
				handleMessageList(result.getData());
			} else if (!result.isSuccess()) {
				StatusRecorder.reportRetCode(context, result.getRetCode());
				handleErrorCode(result.getRetCode());

			}
		}catch (Throwable t){
			StatusRecorder.reportBadResponse(context, info);
			AgooLog.d(TAG,"handlerMessage",t);
		}




	}

	/**
	 * Every other matched code does nothing; a null code passes the equals checks and throws at
	 * endsWith, which handleResponse catches.
	 */
	private void handleErrorCode(String code) {
		// only a missing or unusable device token is passed on to the listener
		if (TextUtils.equals(code, "ER_PARAM_DEVICE_TOKEN")){
			handleError("ERROR_DEVICETOKEN_NULL");
		} else if (TextUtils.equals(code, "ER_BIZ_NO_MULTIPLEX")){
			handleError("ERROR_DEVICETOKEN_NULL");
		} else if (TextUtils.equals(code, "API_STOP_SERVICE")){
		} else if (TextUtils.equals(code, "ERRCODE_AUTH_REJECT")){
		} else if (TextUtils.equals(code, "ERRCODE_APP_ACCESS_API_FAIL")){
		} else if (TextUtils.equals(code, "ERR_SID_INVALID")){
		} else if (TextUtils.equals(code, "ER_PARAM")){
		} else if (TextUtils.equals(code, "FAIL")) {
		} else if (code.endsWith("FAIL_SYS_PARAM")
				|| code.endsWith("FAIL_SYS_SERVLET")) {
		} else if (code.endsWith("FAIL_SYS_HSF")) {
		}
	}

	private void handleMessageList(String data){
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonarray = json.getJSONArray("message_list");
			int length = jsonarray.length();
			// Five or more entries count as overflow, yet all are still delivered: seven entries
			// give one overflow report and seven listener calls.
			if(length >= 5){
				StatusRecorder.reportMessageOverflow(context);
			}
			for(int i=0; i<length; i++){
				// A non-object entry throws JSONException, ending the loop; earlier entries stay
				// delivered, later ones are skipped, and the whole data is reported as bad.
				JSONObject json2 = jsonarray.getJSONObject(i);
				if(json2 != null) {
					String contentMsg = json2.toString();
					if (!TextUtils.isEmpty(contentMsg)) {
						listener.onHandleMessage(contentMsg);
					}
				}
				}


		} catch (JSONException e) {
			StatusRecorder.reportBadResponse(context, data);
			AgooLog.e(TAG,"handlerMessage1",e);
		}
	}
}
