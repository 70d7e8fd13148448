/*
 * Starts a login risk check and passes its outcome to a listener. The constructor stores the host
 * Activity in SlideUtil and fills the shared request model kept by SlideUtil with the app id,
 * business site, version and an encrypted block of screen metrics. It creates a shared AES helper
 * only if none exists yet. sendRequest then needs a device-info source set through setDeviceInfo;
 * without one, or with a null listener, it returns without sending anything. Otherwise it sends
 * the first risk-inspection call through CheckLoginManager and, from the parsed reply, reports a
 * token and rid, opens the slider dialog, or reports failure.
 */
package ctrip.android.view.slideviewlib;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.DimensionsModel;
import ctrip.android.view.slideviewlib.model.ExtendParamModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultRiskInfoModel;
import ctrip.android.view.slideviewlib.util.AESEncrypt;
import ctrip.android.view.slideviewlib.util.JsonUtils;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.util.StringUtil;

import java.util.HashMap;

/**
 * 网络请求登录
 */
public class CheckLogin implements ISlideCheckAPI {
    // ----- --- --- --- 滑动校验整体界面 --- --- --- -----
    /**
     * 滑动校验标题
     */
    public static String STRING_SLIDE_TITLE = "滑动校验";

    /**
     * 滑动校验失败文案
     */
    public static String STRING_SLIDE_FAIL = "校验失败， 请重试";

    /**
     * 滑动校验成功文案
     */
    public static String STRING_SLIDE_SUCCESS = "校验成功!";

    /**
     * 滑块下文案
     */
    public static String STRING_SLIDE_PROCESS = "拖动滑块至最右侧";
    // ----- --- --- --- 滑动校验整体界面 --- --- --- --- --- -----


    // ----- --- --- --- 图片校验整体界面 --- --- --- -----
    /**
     * clickable false 局部刷新校验图片在上面的提示文案
     */
    public static String STRING_SELECT_CLICKABLE_FALSE = "在下图上按顺序点击";

    /**
     * clickable true && refresh false 局部刷新校验图片在设置部分上面的提示文案
     */
    public static String STRING_SELECT_CLICKABLE_TRUE = "再次点击图标可取消重选";

    /**
     * clickable false 局部刷新校验图片在刷新部分的文案
     */
    public static String STRING_SELECT_REFRESH = "换一换";

    /**
     * clickable false 局部刷新校验图片在提交部分的文案
     */
    public static String STRING_SELECT_SUBMIT = "提交";
    // ----- --- --- --- 图片校验整体界面 --- --- --- --- --- -----

    // ----- --- --- --- --- 网络问题 --- --- --- --- --- --- -----
    public static String STRING_NETWORK_FAIL = "网络不给力，请重试";
    // ----- --- --- --- --- 网络问题 --- --- --- --- --- --- -----

    private DialogFragment dialogFragment;

    /**
     * Constructor arguments kept only so initData can copy them into the shared request model.
     */
    private String appid;

    private String businessSite;

    private String version;

    /**
     * The context must be stored before initData runs, because initData reads it back as an
     * Activity to measure the display.
     */
    public CheckLogin(Activity activity, String appid, String businessSite, String version) {
        SlideUtil.setContext(activity);
        this.appid = appid;
        this.businessSite = businessSite;
        this.version = version;
        initData();
    }

    private void initData() {
        // The AES helper is built only when absent, so every later instance reuses the first
        // helper and its parameters.
        if (SlideUtil.getAesUtil() == null) {
            AESEncrypt aesUtil = new AESEncrypt(128, 1000, KeyConstants.AES_SALT, KeyConstants.AES_IV, KeyConstants.AES_KEY);
            SlideUtil.setAesUtil(aesUtil);
        }

        /**
         * 设置appid, business_site, version
         */
        SlideUtil.getRequestModel().appid = appid;
        SlideUtil.getRequestModel().business_site = businessSite;
        SlideUtil.getRequestModel().version = version;

        /**
         * 设置滑动条相关参数
         * select_height: 入参为像素而非dp
         * resolution_height, resolution_width: 高度未去掉状态栏、标题栏高度， 宽度未去掉左右padding
         */
        Activity context = (Activity) SlideUtil.getContext();
        // This cast holds because the constructor always stores an Activity as the context.
        WindowManager wm = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final ExtendParamModel extendParamModel = new ExtendParamModel();
        // Each value is stored as a decimal string of pixels; for example, a 1080 by 1920 display
        // gives "1080" and "1920". The width and height are the full display size.
        extendParamModel.select_height = "" + SlideUtil.dip2px(60.0F);
        extendParamModel.resolution_width = "" + dm.widthPixels;
        extendParamModel.resolution_height = "" + dm.heightPixels;
        // extend_param is encrypted JSON computed once per instance; every later request signs and
        // sends it unchanged.
        SlideUtil.getRequestModel().extend_param = SlideUtil.encrypt(extendParamModel.toJSONObject().toString());
    }

    @Override
    public boolean isSetDeviceConfig() {
        // Reads the process-wide config singleton, so a source set through any instance counts for
        // all of them.
        return CheckLoginConfig.getInstance().getDeviceInfoConfigSource() != null;
    }

    @Override
    public void setDeviceInfo(CheckLoginConfig.IDeviceInfoConfigSource iDeviceInfo) {
        // Replaces any earlier source; passing null makes later sendRequest calls return without
        // doing anything.
        CheckLoginConfig.getInstance().setDeviceIndoConfig(iDeviceInfo);
    }

    @Override
    public void sendRequest(SlideUtil.CheckLoginListener checkLoginListener, DialogFragment dialogFragment, boolean isTestEnv) {
        // 检查是否配置deviceInfo以及监听器不为空
        if (checkLoginListener == null || CheckLoginConfig.getInstance().getDeviceInfoConfigSource() == null) {
            // This returns silently, so the listener gets no callback at all.
            return;
        }
        // The dialog is kept so the response callback can dismiss it whatever the outcome.
        this.dialogFragment = dialogFragment;
        // The listener and the test-environment flag are stored statically in SlideUtil. The flag
        // later picks the base URL each request class builds, and a second call overwrites both
        // values.
        SlideUtil.setCheckLoginListener(checkLoginListener);
        SlideUtil.setIsTestEnv(isTestEnv);

        sendRiskInspect();
    }

    /**
     * 进行第一次风险探测
     */
    private void sendRiskInspect() {
        // Dimensions are rebuilt and encrypted on each request from a fresh DimensionsModel.
        SlideUtil.getRequestModel().dimensions = SlideUtil.encrypt(new DimensionsModel().toJSONObject().toString());
        // The request model is shared across calls, so these fields are reset before the first
        // step so that no values are left over from an earlier round.
        SlideUtil.getRequestModel().verify_msg = "";
        SlideUtil.getRequestModel().captcha_type = "";
        SlideUtil.getRequestModel().token = "";
        // The MD5 sign is built from five parts in a fixed order; the blank parts line up with the
        // fields reset above.
        SlideUtil.getRequestModel().sign = SlideUtil.getMd5Sign("",
                SlideUtil.getRequestModel().dimensions,
                SlideUtil.getRequestModel().extend_param,
                "",
                "");
        // The manager calls back on both HTTP success and failure; a failure arrives as a null
        // response.
        CheckLoginManager.getInstance().sendRiskInspect(SlideUtil.getRequestModel(), new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                // The dialog is dismissed first, so it closes on every path, including failure.
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }

                HashMap<String, Object> logTraceParams = null;

                // A network failure (null response) and a non-zero service code both lead to the
                // same onFail message.
                if (response == null || response.code != 0) {
                    SlideUtil.getCheckLoginListener().onFail("网络不给力，请稍后再试试吧");
                } else {
                    // 风险探测接口返回码为0， 请求成功
                    VerifySliderResultModel verifySliderResultModel = JsonUtils.parse(response.result, VerifySliderResultModel.class);
                    VerifySliderResultRiskInfoModel verifySliderResultRiskInfoModel = verifySliderResultModel.risk_info;

                    // 更新rid
                    SlideUtil.getRequestModel().rid = verifySliderResultModel.rid;

                    logTraceParams = new HashMap<>();
                    logTraceParams.put("code", response.code);
                    logTraceParams.put("message", response.message);
                    logTraceParams.put("risk_level", verifySliderResultRiskInfoModel.risk_level);
                    logTraceParams.put("process_type", verifySliderResultRiskInfoModel.process_type);
                    logTraceParams.put("rid", SlideUtil.getRequestModel().rid);
                    logTraceParams.put("token", verifySliderResultModel.token);

                    // 风险等级为低, 返回token&rid
                    if ("0".equals(verifySliderResultRiskInfoModel.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)) {
                        // Success needs both risk_level "0" and a non-empty token. Level "0" with
                        // an empty token falls through to the failure branch.
                        SlideUtil.getCheckLoginListener().onSuccess(verifySliderResultModel.token, SlideUtil.getRequestModel().rid);
                    }
                    // 风险等级为中等, 进行对应风险处理
                    else if ("1".equals(verifySliderResultRiskInfoModel.risk_level) && "Slider".equalsIgnoreCase(verifySliderResultRiskInfoModel.process_type)) {
                        // Level "1" with process type "Slider" (matched case-insensitively) opens
                        // the slider dialog; the listener is not called here.
                        SlideUtil.showSliderDialog();
                    } else {
                        // Any other combination, for example level "2", or level "1" with another
                        // process type, is reported as a failure.
                        SlideUtil.getCheckLoginListener().onFail("出错了，请稍后再试");
                    }
                }
                // The trace is logged on both paths; on the failure path its params are null.
                StringUtil.logTrace("o_risk_inspect_app_callback", logTraceParams);
            }
        });
    }
}
