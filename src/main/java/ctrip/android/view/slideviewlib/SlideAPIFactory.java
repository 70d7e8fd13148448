package ctrip.android.view.slideviewlib;

import android.app.Activity;

/**
 * Slide创建入口
 */

public class SlideAPIFactory {
    /**
     * The class is a static-only factory. The constructor throws, so even reflective instantiation
     * fails.
     */
    private SlideAPIFactory() {
        throw new RuntimeException(getClass().getSimpleName()
                + " should not be instantiated");
    }

    /**
     * 创建ISlideCheckAPI
     *
     * @param activity     activity
     * @param appid        业务APPID
     * @param businessSite 业务位置
     */
    public static ISlideCheckAPI createSlideAPI(Activity activity, String appid, String businessSite) {
        // "2.2" is the version sent in every request when the caller gives none.
        return createSlideAPI(activity, appid, businessSite, "2.2");
    }

    /**
     * 创建ISlideCheckAPI
     *
     * @param activity     activity
     * @param appid        业务APPID
     * @param businessSite 业务位置
     * @param version      版本号
     * @return ISlideCheckAPI实例
     */
    public static ISlideCheckAPI createSlideAPI(Activity activity, String appid, String businessSite, String version) {
        return new CheckLogin(activity, appid, businessSite, version);
    }

}
