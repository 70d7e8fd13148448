package ctrip.android.view.slideviewlib;

import android.support.v4.app.DialogFragment;

import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * 滑动条校验对外接口提，外部组件与登陆模块交互入口
 */

public interface ISlideCheckAPI {
    /**
     * 设置设备信息
     *
     * @param iDeviceInfo
     */
    void setDeviceInfo(CheckLoginConfig.IDeviceInfoConfigSource iDeviceInfo);

    /**
     * 判断是否已经设置设备信息
     */
    boolean isSetDeviceConfig();

    /**
     * 发送请求
     */
    void sendRequest(SlideUtil.CheckLoginListener checkLoginListener, DialogFragment dialogFragment, boolean isTestEnv);
}
