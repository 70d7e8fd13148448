package com.bradalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.CurrentUser;

import org.json.JSONObject;

/**
 * Sign-in with email and password. On success the user is stored and the caller of
 * BradaLorApplication.checkAuthorization gets RESULT_OK; a refusal shows the server's words.
 */
public class LoginActivity extends BaseBackActivity {

	EditText mEmail;
	EditText mPassword;
	TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password);
		mMessage = (TextView) findViewById(R.id.login_message);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	void login() {
		mMessage.setText(R.string.login_signing_in);
		BradaLorClient.login(mEmail.getText().toString().trim(), mPassword.getText().toString(),
				new ResponseCallback<CurrentUser>() {
					@Override
					public void onSuccess(JSONObject json, CurrentUser user) {
						BradaLorApplication.setCurrentUser(user);
						BradaLorApplication.getInstance().updateToken();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						mMessage.setText(error != null && error.getMessage() != null ? error.getMessage()
								: getString(R.string.network_error));
					}
				});
	}
}
