/*
 * Sends the four captcha-service calls (risk inspection, slider verification, text refresh and
 * text verification) through SOAHTTPHelperV2 and hands each outcome to a CheckLoginCallBack. Each
 * send method wraps the shared CheckLoginRequestModel in its own request class, whose constructor
 * copies only the fields that call needs. Because of this, later edits to the model do not change
 * a request already built. Both HTTP outcomes funnel into reqFinish: a failure becomes null, and a
 * success passes the parsed CheckLoginBaseResponse. The request classes differ only in which
 * fields they copy and the endpoint suffix; all use POST and the same timeout.
 */
package ctrip.android.view.slideviewlib.manager;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * 滑动校验相关网络请求
 */

public class CheckLoginManager {
    /**
     * Timeout in milliseconds: 30000 is 30 seconds. Each request class applies it in its
     * constructor.
     */
    private static final int mTimeOut = 30000;

    private static CheckLoginManager instance;

    private CheckLoginManager() {
    }

    /**
     * Created on the first call; the instance holds no per-request state, so one object serves all
     * four calls.
     */
    public static CheckLoginManager getInstance() {
        if (instance == null) {
            instance = new CheckLoginManager();
        }
        return instance;
    }

    /**
     * 进行风险探测
     *
     * @param requestParam
     * @param checkLoginCallBack
     */
    public void sendRiskInspect(final CheckLoginRequestModel requestParam, final CheckLoginCallBack checkLoginCallBack) {
        // The request object copies the model's base fields and sign now, when it is built.
        RiskInspectRequest riskInspectRequest = new RiskInspectRequest(requestParam);
        SOAHTTPHelperV2.getInstance().sendRequest(riskInspectRequest, CheckLoginBaseResponse.class,
                new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception e) {
                        // With a null callback the request is still sent, but its result is
                        // dropped.
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(null);
                        }
                    }

                    @Override
                    public void onSuccess(CheckLoginBaseResponse checkLoginBaseResponse) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(checkLoginBaseResponse);
                        }
                    }
                });
    }

    /**
     * 校验滑块
     * @param requestParam
     * @param checkLoginCallBack
     */
    public void sendVerifySlider(final CheckLoginRequestModel requestParam, final CheckLoginCallBack checkLoginCallBack) {
        // Besides the base fields, this request copies verify_msg and the rid saved from the
        // risk-inspection reply.
        VerifySliderRequest verifySliderRequest = new VerifySliderRequest(requestParam);
        SOAHTTPHelperV2.getInstance().sendRequest(verifySliderRequest, CheckLoginBaseResponse.class,
                new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception e) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(null);
                        }
                    }

                    @Override
                    public void onSuccess(CheckLoginBaseResponse checkLoginBaseResponse) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(checkLoginBaseResponse);
                        }
                    }
                });
    }

    /**
     * 图片校验-刷新
     *
     * @param requestParam
     * @param checkLoginCallBack
     */
    public void sendRefreshText(final CheckLoginRequestModel requestParam, final CheckLoginCallBack checkLoginCallBack) {
        // Besides the base fields, this request copies captcha_type, rid and token.
        RefreshTextRequest refreshTextRequest = new RefreshTextRequest(requestParam);
        SOAHTTPHelperV2.getInstance().sendRequest(refreshTextRequest, CheckLoginBaseResponse.class,
                new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception e) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(null);
                        }
                    }

                    @Override
                    public void onSuccess(CheckLoginBaseResponse checkLoginBaseResponse) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(checkLoginBaseResponse);
                        }
                    }
                });
    }

    /**
     * 图片校验-校验
     *
     * @param requestParam
     * @param checkLoginCallBack
     */
    public void sendVerifyText(final CheckLoginRequestModel requestParam, final CheckLoginCallBack checkLoginCallBack) {
        // This request copies every field of the model, including verify_msg and token.
        VerifyTextRequest refreshTextRequest = new VerifyTextRequest(requestParam);
        SOAHTTPHelperV2.getInstance().sendRequest(refreshTextRequest, CheckLoginBaseResponse.class,
                new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
                    @Override
                    public void onFailed(BaseHTTPRequest requst, Exception e) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(null);
                        }
                    }

                    @Override
                    public void onSuccess(CheckLoginBaseResponse checkLoginBaseResponse) {
                        if (checkLoginCallBack != null) {
                            checkLoginCallBack.reqFinish(checkLoginBaseResponse);
                        }
                    }
                });
    }

    /*
        RiskInspect接口相关请求实体
     */
    public static class RiskInspectRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String sign;

        public RiskInspectRequest(CheckLoginRequestModel checkLoginRequestModel) {
            // Every request class sets the same timeout, so a slow call reports through onFailed
            // after 30 seconds.
            setHttps(false);
            setTimeout(mTimeOut);

            appid = checkLoginRequestModel.appid;
            business_site = checkLoginRequestModel.business_site;
            version = checkLoginRequestModel.version;
            dimensions = checkLoginRequestModel.dimensions;
            extend_param = checkLoginRequestModel.extend_param;
            sign = checkLoginRequestModel.sign;
        }

        @Override
        public String getUrl() {
            // The base address comes from the system property when it is set. Otherwise
            // SlideUtil's test flag picks between two hosts. The suffix selects the endpoint. The
            // address is worked out on each getUrl call, so the flag's value at send time decides
            // the host.
            return System.getProperty("bradalor.verify", SlideUtil.getIsTestEnv() ? "https://gateway.m.uat.qa.ctripcorp.com/restapi/infosec/captcha/" : "https://m.ctrip.com/restapi/infosec/captcha/") + "risk_inspect_app";
        }

        @Override
        public String getPath() {
            // There is no separate path; getUrl returns the whole address, including the endpoint
            // suffix.
            return null;
        }

        @Override
        public Method getMethod() {
            return Method.POST;
        }
    }

    /**
     * VerifySlider接口相关请求实体
     */
    public static class VerifySliderRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String verify_msg;
        public String rid;
        public String sign;

        /**
         * Unlike the risk-inspection request, this one also carries verify_msg and rid, so it must
         * be built after the risk reply has stored the rid.
         */
        public VerifySliderRequest(CheckLoginRequestModel checkLoginRequestModel) {
            setHttps(false);
            setTimeout(mTimeOut);

            appid = checkLoginRequestModel.appid;
            business_site = checkLoginRequestModel.business_site;
            version = checkLoginRequestModel.version;
            dimensions = checkLoginRequestModel.dimensions;
            extend_param = checkLoginRequestModel.extend_param;
            verify_msg = checkLoginRequestModel.verify_msg;
            rid = checkLoginRequestModel.rid;
            sign = checkLoginRequestModel.sign;
        }

        @Override
        public String getUrl() {
            // The host is chosen the same way as for risk inspection; only the endpoint suffix
            // differs.
            return System.getProperty("bradalor.verify", SlideUtil.getIsTestEnv() ? "https://gateway.m.uat.qa.ctripcorp.com/restapi/infosec/captcha/" : "https://m.ctrip.com/restapi/infosec/captcha/") + "verify_slider_app";
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public Method getMethod() {
            return Method.POST;
        }
    }

    /**
     * RefreshText接口调用
     */
    public static class RefreshTextRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String captcha_type;
        public String rid;
        public String token;
        public String sign;

        /**
         * The refresh request adds captcha_type, rid and token to the base fields, but does not
         * send verify_msg.
         */
        public RefreshTextRequest(CheckLoginRequestModel checkLoginRequestModel) {
            setHttps(false);
            setTimeout(mTimeOut);

            appid = checkLoginRequestModel.appid;
            business_site = checkLoginRequestModel.business_site;
            version = checkLoginRequestModel.version;
            dimensions = checkLoginRequestModel.dimensions;
            extend_param = checkLoginRequestModel.extend_param;
            captcha_type = checkLoginRequestModel.captcha_type;
            rid = checkLoginRequestModel.rid;
            token = checkLoginRequestModel.token;
            sign = checkLoginRequestModel.sign;
        }

        @Override
        public String getUrl() {
            // The host is chosen as in the other request classes; the suffix selects the
            // text-refresh endpoint.
            return System.getProperty("bradalor.verify", SlideUtil.getIsTestEnv() ? "https://gateway.m.uat.qa.ctripcorp.com/restapi/infosec/captcha/" : "https://m.ctrip.com/restapi/infosec/captcha/") + "refresh_text_app";
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public Method getMethod() {
            return Method.POST;
        }
    }

    /**
     * VerifyText接口调用
     */
    public static class VerifyTextRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String captcha_type;
        public String verify_msg;
        public String rid;
        public String token;
        public String sign;

        /**
         * This is the widest request: it copies all ten model fields.
         */
        public VerifyTextRequest(CheckLoginRequestModel checkLoginRequestModel) {
            setHttps(false);
            setTimeout(mTimeOut);

            appid = checkLoginRequestModel.appid;
            business_site = checkLoginRequestModel.business_site;
            version = checkLoginRequestModel.version;
            dimensions = checkLoginRequestModel.dimensions;
            extend_param = checkLoginRequestModel.extend_param;
            captcha_type = checkLoginRequestModel.captcha_type;
            verify_msg = checkLoginRequestModel.verify_msg;
            rid = checkLoginRequestModel.rid;
            token = checkLoginRequestModel.token;
            sign = checkLoginRequestModel.sign;
        }

        @Override
        public String getUrl() {
            // The host is chosen as in the other request classes; the suffix selects the
            // text-verify endpoint.
            return System.getProperty("bradalor.verify", SlideUtil.getIsTestEnv() ? "https://gateway.m.uat.qa.ctripcorp.com/restapi/infosec/captcha/" : "https://m.ctrip.com/restapi/infosec/captcha/") + "verify_text_app";
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public Method getMethod() {
            return Method.POST;
        }
    }

    /**
     * Called once per request by either HTTP outcome; a null argument means the request failed.
     */
    public interface CheckLoginCallBack {
        void reqFinish(CheckLoginBaseResponse response);
    }

    /**
     * Every field defaults to an empty string, so the request constructors never copy null from an
     * unset field.
     */
    public static class CheckLoginRequestModel {
        public String appid = "";
        public String business_site = "";
        public String version = "";

        public String dimensions = "";
        public String extend_param = "";

        public String verify_msg = "";
        public String rid = "";
        public String captcha_type = "";
        public String token = "";
        public String sign = "";
    }

    /**
     * CheckLogin treats code 0 as success and parses result, a JSON string, into
     * VerifySliderResultModel; message is only logged.
     */
    public static class CheckLoginBaseResponse extends BaseHTTPResponse {
        public int code;
        public String message;
        public String result;
    }
}
