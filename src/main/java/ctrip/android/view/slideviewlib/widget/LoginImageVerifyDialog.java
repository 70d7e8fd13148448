/*
 * Runs a click-to-select image challenge in a dialog. The result model from the arguments supplies
 * a base64 background image and a small prompt image, which refreshData draws and sizes while the
 * user marks points on the CTVerifyImageView. Submit packs the marked rectangles and elapsed time
 * into an encrypted, signed request, and refresh asks the server for a new challenge. Both replies
 * take the same branch on risk_level and process_type: success passes the token to the shared
 * listener, a slider route swaps to the slider dialog, a select route redraws the images, and
 * anything else reports failure. The shared SlideUtil request model carries the token from one
 * round to the next.
 */
package ctrip.android.view.slideviewlib.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.ImageClickListener;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.VerifyMsgModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultParamModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultRiskInfoModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultValueModel;
import ctrip.android.view.slideviewlib.util.JsonUtils;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.util.StringUtil;

import java.util.HashMap;

public class LoginImageVerifyDialog extends DialogFragment implements View.OnClickListener {
    private ImageView smallImage;
    private RelativeLayout refreshBtn;
    private TextView refreshText;
    private TextView submitBtn;
    private View view;
    private CTVerifyImageView verifyImageView;
    private Bitmap bigBitmap;
    private Bitmap smallBitmap;
    /**
     * Current challenge, read by refreshData; each successful server reply replaces it before the
     * images are redrawn.
     */
    private VerifySliderResultModel verifySliderResultModel;
    /**
     * startTime is set when a challenge is drawn and endTime when submit is tapped; their
     * difference is sent as inputTime, so drawing at 10000 ms and submitting at 14500 ms sends
     * "4500".
     */
    private long startTime;
    private long endTime;
    private TextView imageText;
    /**
     * Upper limit of marks handed to the image view, taken from the decrypted param.auto value or
     * 5.
     */
    private int maxCount;

    /**
     * The bundle must hold the result model under "verify_slider_result", because onCreate reads
     * that key and onCreateView draws the model right away through refreshData.
     */
    public static LoginImageVerifyDialog getNewInstance(Bundle bundle) {
        LoginImageVerifyDialog imageVerifyDialog = new LoginImageVerifyDialog();
        imageVerifyDialog.setArguments(bundle);
        return imageVerifyDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here, before onCreateView, so refreshData has a model on the first display.
            verifySliderResultModel = (VerifySliderResultModel) getArguments().getSerializable("verify_slider_result");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fully transparent window background (alpha 0), so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Back closes the dialog and reports a cancel; returning true consumes the key so the
        // dialog's default back handling does not also run.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LoginImageVerifyDialog.this.dismiss();
                    SlideUtil.getCheckLoginListener().onCancel();
                    return true;
                }
                return false;
            }
        });
        view = inflater.inflate(R.layout.verify_image_dialog, null);
        // The close icon behaves like the back key: dismiss, then onCancel on the shared listener.
        view.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginImageVerifyDialog.this.dismiss();
                SlideUtil.getCheckLoginListener().onCancel();
            }
        });
        imageText = (TextView) view.findViewById(R.id.image_text);
        verifyImageView = (CTVerifyImageView) view.findViewById(R.id.image_verify);
        // The image view reports a boolean as marks change, and the prompt text switches between
        // the two select strings to match.
        verifyImageView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(boolean clicking) {
                if (clicking) {
                    imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_TRUE);
                } else {
                    imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_FALSE);
                }
            }
        });
        refreshBtn = (RelativeLayout) view.findViewById(R.id.refresh_image_layout);
        refreshText = (TextView) view.findViewById(R.id.refresh_text);
        refreshText.setText(CheckLogin.STRING_SELECT_REFRESH);
        // Refresh and submit both route to this fragment's onClick, which tells them apart by view
        // id.
        refreshBtn.setOnClickListener(this);
        submitBtn = (TextView) view.findViewById(R.id.verify_and_submit);
        submitBtn.setText(CheckLogin.STRING_SELECT_SUBMIT);
        submitBtn.setOnClickListener(this);
        // Draws the first challenge from the model read in onCreate.
        refreshData();
        return view;
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == R.id.refresh_image_layout) {
            sendRefreshText();
        } else if (clickedId == R.id.verify_and_submit) {
            // The timestamp is taken at the tap, before the request is built, so inputTime covers
            // only the time the challenge was on screen.
            endTime = System.currentTimeMillis();
            sendVerifyText();
        }
    }

    /**
     * Base64-decodes the string, then decodes those bytes as an image; an exception while decoding
     * is printed and yields null, and BitmapFactory also returns null for bytes it cannot read as
     * an image.
     */
    public Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void sendRefreshText() {
        // Stays disabled until the callback re-enables it, so a second refresh cannot start while
        // one is pending.
        refreshBtn.setClickable(false);
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        // A refresh carries no answer: verify_msg is cleared and the sign below is computed over
        // an empty message.
        requestModel.verify_msg = "";
        requestModel.captcha_type = "SELECT";
        requestModel.token = SlideUtil.getRequestModel().token;
        // The sign covers message, dimensions, extend_param, captcha type and token in that order,
        // so it must follow the assignments above.
        requestModel.sign = SlideUtil.getMd5Sign("", requestModel.dimensions, requestModel.extend_param, requestModel.captcha_type, requestModel.token);
        CheckLoginManager.getInstance().sendRefreshText(requestModel, new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                HashMap<String, Object> dictionary = null;
                // Null or nonzero code counts as a network failure; dictionary stays null, so the
                // trace below logs null data.
                if (response == null || response.code != 0) {
                    SlideUtil.getCheckLoginListener().onFail("网络不给力，请稍后再试试吧");
                } else {
                    // Replacing the field is what lets refreshData draw the new images and store
                    // the new token.
                    verifySliderResultModel = JsonUtils.parse(response.result, VerifySliderResultModel.class);
                    VerifySliderResultRiskInfoModel verifySliderResultRiskInfoModel = verifySliderResultModel.risk_info;
                    dictionary = new HashMap<String, Object>();
                    dictionary.put("code", response.code);
                    dictionary.put("message", response.message);
                    dictionary.put("risk_level", verifySliderResultRiskInfoModel.risk_level);
                    dictionary.put("process_type", verifySliderResultRiskInfoModel.process_type);
                    dictionary.put("rid", requestModel.rid);
                    dictionary.put("token", verifySliderResultModel.token);
                    // The constant goes first in each comparison, so a null risk_level or
                    // process_type just falls through to the failure branch. process_type is
                    // matched without case, so "SELECT" and "select" both reload.
                    if ("0".equals(verifySliderResultRiskInfoModel.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)) {
                        dismissAllowingStateLoss();
                        SlideUtil.getCheckLoginListener().onSuccess(verifySliderResultModel.token, requestModel.rid);
                    } else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Slider".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        dismissAllowingStateLoss();
                        SlideUtil.showSliderDialog();
                    } else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Select".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        refreshData();
                    } else {
                        SlideUtil.getCheckLoginListener().onFail("出错了，请稍后再试");
                    }
                }
                // Re-enabled after every outcome, including a failed request.
                refreshBtn.setClickable(true);
                StringUtil.logTrace("o_refresh_text_app_callback", dictionary);
            }
        });
    }

    /**
     * Draws the current model. The view is fixed at 300 dp wide and keeps the bitmap's aspect
     * ratio: a 600x300 bitmap gives scale 0.5, so the height is half the width.
     */
    private void refreshData() {
        VerifySliderResultRiskInfoModel verifySliderResultRiskInfoModel = this.verifySliderResultModel.risk_info;
        VerifySliderResultValueModel verifySliderResultValueModel = verifySliderResultRiskInfoModel.process_value;
        VerifySliderResultParamModel verifySliderResultParamModel = this.verifySliderResultModel.param;
        bigBitmap = stringToBitmap(verifySliderResultValueModel.big_image);
        smallBitmap = stringToBitmap(verifySliderResultValueModel.small_image);
        verifyImageView.setImageBg(bigBitmap);
        // Multiplying by 1.0f forces float division; integer division would give 0 for any image
        // wider than it is tall.
        float scale = bigBitmap.getHeight() * 1.0f / bigBitmap.getWidth();
        int width = SlideUtil.dip2px(300);
        int height = (int) (width * scale);
        RelativeLayout.LayoutParams Lp = new RelativeLayout.LayoutParams(width, height);
        verifyImageView.setLayoutParams(Lp);
        // param.auto is decrypted and parsed; a result of -1 from StringUtil.toInt falls back to 5
        // marks.
        maxCount = StringUtil.toInt(SlideUtil.decrypt(verifySliderResultParamModel.auto));
        if (maxCount == -1) {
            maxCount = 5;
        }
        verifyImageView.setMaxCount(maxCount);
        smallImage = (ImageView) view.findViewById(R.id.small_image_verify);
        smallImage.setImageBitmap(smallBitmap);
        imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_FALSE);
        // Clears the marks from the previous challenge so they are not submitted against the new
        // images.
        verifyImageView.reFreshAndClear();
        // Restarts the answer timer for this challenge.
        startTime = System.currentTimeMillis();
        // Stores the challenge's token in the shared request model, so the next submit or refresh
        // signs with it.
        SlideUtil.getRequestModel().token = this.verifySliderResultModel.token;
    }

    /**
     * Builds the answer from the marks, sends it, and handles the reply.
     */
    public void sendVerifyText() {
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        VerifyMsgModel verifyMsgModel = new VerifyMsgModel();
        // The value string combines the marked rectangles with the view's scale, as computed by
        // VerifyMsgModel.getValueStr.
        verifyMsgModel.value = verifyMsgModel.getValueStr(verifyImageView.getRectList(), verifyImageView.getScale());
        verifyMsgModel.inputTime = "" + (endTime - startTime);
        requestModel.captcha_type = "SELECT";
        // The JSON is encrypted first, and the sign below is computed over the encrypted string.
        requestModel.verify_msg = SlideUtil.encrypt(verifyMsgModel.toJSONObject().toString());
        requestModel.token = SlideUtil.getRequestModel().token;
        requestModel.sign = SlideUtil.getMd5Sign(requestModel.verify_msg, requestModel.dimensions, requestModel.extend_param, requestModel.captcha_type, requestModel.token);
        CheckLoginManager.getInstance().sendVerifyText(requestModel, new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                // Clears endTime when the reply arrives; the next submit tap sets it again.
                endTime = 0;
                HashMap<String, Object> dictionary = null;
                if (response == null || response.code != 0) {
                    SlideUtil.getCheckLoginListener().onFail("网络不给力，请稍后再试试吧");
                } else {
                    verifySliderResultModel = JsonUtils.parse(response.result, VerifySliderResultModel.class);
                    VerifySliderResultRiskInfoModel verifySliderResultRiskInfoModel = verifySliderResultModel.risk_info;
                    dictionary = new HashMap<String, Object>();
                    dictionary.put("code", response.code);
                    dictionary.put("message", response.message);
                    dictionary.put("risk_level", verifySliderResultRiskInfoModel.risk_level);
                    dictionary.put("process_type", verifySliderResultRiskInfoModel.process_type);
                    dictionary.put("rid", requestModel.rid);
                    dictionary.put("token", verifySliderResultModel.token);
                    if ("0".equals(verifySliderResultRiskInfoModel.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)) {
                        dismissAllowingStateLoss();
                        SlideUtil.getCheckLoginListener().onSuccess(verifySliderResultModel.token, requestModel.rid);
                    } else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Slider".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        dismissAllowingStateLoss();
                        SlideUtil.showSliderDialog();
                    } else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Select".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        // A wrong selection shows a toast and draws the fresh challenge that came
                        // in this reply.
                        showToast(getActivity(), "选字错误，请重新选择", 1000);
                        refreshData();
                    } else {
                        SlideUtil.getCheckLoginListener().onFail("出错了，请稍后再试");
                    }
                }
                // Logged for every reply, with null data when the request failed.
                StringUtil.logTrace("o_verify_text_app_callback", dictionary);
            }
        });
    }

    /**
     * Does nothing when activity is null. Otherwise the toast is built and shown on the UI thread.
     * It asks for LENGTH_LONG, but a delayed cancel after time milliseconds cuts it short; the
     * Handler is created inside the UI-thread runnable, so the cancel runs there too.
     */
    public static void showToast(final Activity activity, final String text, final long time) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, time);
                }
            });
        }
    }


}
