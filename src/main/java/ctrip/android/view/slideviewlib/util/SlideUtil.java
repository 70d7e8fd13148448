package ctrip.android.view.slideviewlib.util;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.widget.LoginVerifySlideDialog;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 滑动校验的共享状态: the activity, the AES helper, the request model every request reads and the
 * caller's listener.
 */
public class SlideUtil {
    /**
     * All state is static, so only one check runs at a time. A second caller's setters overwrite
     * the first caller's.
     */
    private static Context context;

    private static AESEncrypt aesUtil;

    /**
     * One instance is created at class load and shared. Every request reads it and callers write
     * it, so its values persist from one check to the next.
     */
    private static CheckLoginManager.CheckLoginRequestModel requestModel = new CheckLoginManager.CheckLoginRequestModel();

    private static CheckLoginListener checkLoginListener;

    private static boolean isTestEnv;

    public static void setContext(Context activity) {
        context = activity;
    }

    public static Context getContext() {
        return context;
    }

    public static AESEncrypt getAesUtil() {
        return aesUtil;
    }

    public static void setAesUtil(AESEncrypt aesEncrypt) {
        aesUtil = aesEncrypt;
    }

    public static CheckLoginManager.CheckLoginRequestModel getRequestModel() {
        return requestModel;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5,
     * plus 0.5 is 11. setContext must have run first.
     */
    public static int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String encrypt(String text) {
        // setAesUtil must run first, since aesUtil starts null.
        return aesUtil.encrypt(text);
    }

    public static String decrypt(String text) {
        return aesUtil.decrypt(text);
    }

    /**
     * 签名: MD5 (hex) of the fields in this order.
     */
    public static String getMd5Sign(String verifyMsg, String dimensions, String extendParam, String captchaType, String token) {
        try {
            // The fields are joined with no separator, so the sign depends on their order. A null
            // field adds the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest((verifyMsg + dimensions + extendParam + captchaType + token).getBytes(Charset.forName("UTF-8")));
            // %032x pads with leading zeros, so a digest that starts with zero bytes still yields
            // 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setCheckLoginListener(CheckLoginListener listener) {
        checkLoginListener = listener;
    }

    public static CheckLoginListener getCheckLoginListener() {
        return checkLoginListener;
    }

    public static void setIsTestEnv(boolean testEnv) {
        isTestEnv = testEnv;
    }

    public static boolean getIsTestEnv() {
        return isTestEnv;
    }

    /**
     * 弹出滑块校验框
     */
    public static void showSliderDialog() {
        // The context must be an Activity set through setContext, or this cast fails.
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
        ft.add(new LoginVerifySlideDialog(), "SlideDialog");
        // This adds the dialog even after the activity has saved its state, though such a dialog
        // can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * @return [{"x":..,"y":..},...]
     */
    public static String getCoordinatesJsonStr(ArrayList<Point> pointList) {
        JSONArray array = new JSONArray();
        for (Point point : pointList) {
            JSONObject object = new JSONObject();
            object.put("x", point.x);
            object.put("y", point.y);
            array.add(object);
        }
        return array.toString();
    }

    /**
     * 校验结果回调
     */
    public interface CheckLoginListener {
        void onSuccess(String token, String rid);

        void onFail(String message);

        void onCancel();
    }
}
