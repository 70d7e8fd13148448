/*
 * Runs the slide challenge in a dialog. When CTSlideView reports a finished slide, its time and
 * track points are encrypted and signed into a request. On success the slider shows state 0 and
 * the dialog closes after 300 ms, handing the token to the shared listener. A select route also
 * shows state 0, then after 300 ms opens LoginImageVerifyDialog with the reply model and closes
 * this dialog. Other replies reset the slider with -1, and a network failure resets it with -2.
 * The activity captured in onAttach provides the fragment manager for opening the select dialog.
 */
package ctrip.android.view.slideviewlib.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.ViewSlideListener;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.VerifyMsgModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultRiskInfoModel;
import ctrip.android.view.slideviewlib.util.JsonUtils;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginVerifySlideDialog extends DialogFragment {

    private TextView titleView;
    /**
     * Set by the slide callback just before sendVerifySlider reads it.
     */
    private VerifyMsgModel verifyMsgModel;
    /**
     * The select dialog opened when the server asks for the click challenge.
     */
    private LoginImageVerifyDialog dialogFragment;
    /**
     * Captured in onAttach; the delayed runnable needs it to reach the fragment manager.
     */
    private Activity mActivity;
    private View view;
    private CTSlideView slideView;
    private ImageView closeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Back dismisses and reports a cancel; returning true stops the default back handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LoginVerifySlideDialog.this.dismiss();
                    SlideUtil.getCheckLoginListener().onCancel();
                    return true;
                }
                return false;
            }
        });
        view = inflater.inflate(R.layout.verify_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(CheckLogin.STRING_SLIDE_TITLE);
        slideView = (CTSlideView) view.findViewById(R.id.slide_view);
        // Each finished slide builds a fresh message from its duration and track points, converted
        // to a JSON string, and sends it at once.
        slideView.setViewSlideListener(new ViewSlideListener() {
            @Override
            public void viewSlideFinish(String slidingTime, ArrayList<Point> slidingTrackPointList) {
                verifyMsgModel = new VerifyMsgModel();
                verifyMsgModel.slidingTime = slidingTime;
                verifyMsgModel.slidingTrack = SlideUtil.getCoordinatesJsonStr(slidingTrackPointList);
                sendVerifySlider();
            }
        });
        closeBtn = (ImageView) view.findViewById(R.id.slide_view_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as back: dismiss, then onCancel.
                LoginVerifySlideDialog.this.dismiss();
                SlideUtil.getCheckLoginListener().onCancel();
            }
        });
        return view;
    }

    /**
     * Sends the slide answer and routes the reply.
     */
    public void sendVerifySlider() {
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        requestModel.verify_msg = SlideUtil.encrypt(verifyMsgModel.toJSONObject().toString());
        // The sign uses empty strings for captcha type and token, matching the two fields cleared
        // below. The token from an earlier select round is dropped for this request.
        requestModel.sign = SlideUtil.getMd5Sign(requestModel.verify_msg, requestModel.dimensions, requestModel.extend_param, "", "");
        requestModel.captcha_type = "";
        requestModel.token = "";
        CheckLoginManager.getInstance().sendVerifySlider(requestModel, new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                HashMap<String, Object> dictionary = null;
                if (response == null || response.code != 0) {
                    // Request failure or nonzero code resets the slider with state -2.
                    slideView.resetAndShowError(-2);
                } else {
                    final VerifySliderResultModel verifySliderResultModel = JsonUtils.parse(response.result, VerifySliderResultModel.class);
                    VerifySliderResultRiskInfoModel verifySliderResultRiskInfoModel = verifySliderResultModel.risk_info;
                    dictionary = new HashMap<String, Object>();
                    dictionary.put("code", response.code);
                    dictionary.put("message", response.message);
                    dictionary.put("risk_level", verifySliderResultRiskInfoModel.risk_level);
                    dictionary.put("process_type", verifySliderResultRiskInfoModel.process_type);
                    dictionary.put("rid", requestModel.rid);
                    dictionary.put("token", verifySliderResultModel.token);
                    // Success needs risk_level "0" and a non-empty token.
                    if ("0".equals(verifySliderResultRiskInfoModel.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)) {
                        slideView.resetAndShowError(0);
                        // The 300 ms delay lets the success state show before the dialog closes
                        // and the listener is told.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dismissAllowingStateLoss();
                                SlideUtil.getCheckLoginListener().onSuccess(verifySliderResultModel.token, requestModel.rid);
                            }
                        }, 300);
                    } else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Select".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        slideView.resetAndShowError(0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Bundle bundle = new Bundle();
                                // Stored under the key that LoginImageVerifyDialog.onCreate reads,
                                // so the select dialog starts with this reply's images and token.
                                bundle.putSerializable("verify_slider_result", verifySliderResultModel);
                                dialogFragment = LoginImageVerifyDialog.getNewInstance(bundle);
                                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                                // Adding the DialogFragment through the transaction shows it,
                                // under the tag "SlideImageDialog".
                                ft.add(dialogFragment, "SlideImageDialog");
                                // Allowing state loss keeps the delayed transactions from throwing
                                // if the activity state was saved during the wait.
                                ft.commitAllowingStateLoss();
                                // This dialog closes only after the select dialog has been
                                // committed.
                                dismissAllowingStateLoss();
                            }
                        }, 300);
                    } else {
                        // Any other risk result resets the slider with state -1.
                        slideView.resetAndShowError(-1);
                    }
                }
                // Logged for every reply, with null data when the request failed.
                StringUtil.logTrace("o_verify_slider_app_callback", dictionary);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

}
