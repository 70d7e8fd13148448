/*
 * Keeps one process-wide device-info source in a lazily created singleton. CheckLogin reads it to
 * decide whether a request may be sent. The nested interface lists the device, GPS and environment
 * values a source supplies, each as a string.
 */
package ctrip.android.view.slideviewlib;

/**
 * 登录和风控接口相关配置
 */
public class CheckLoginConfig {
    private static CheckLoginConfig checkLoginConfig;

    /**
     * 设备信息源
     */
    private IDeviceInfoConfigSource deviceInfoConfigSource;

    /**
     * Created on the first call; later calls return the same object, so the source stored here is
     * seen by every caller.
     */
    public static CheckLoginConfig getInstance() {
        if (checkLoginConfig == null) {
            checkLoginConfig = new CheckLoginConfig();
        }
        return checkLoginConfig;
    }

    /**
     * 设置设备信息源
     * @param iDeviceInfo
     */
    public void setDeviceIndoConfig(IDeviceInfoConfigSource iDeviceInfo) {
        // Passing null clears the source, which makes isSetDeviceConfig return false.
        deviceInfoConfigSource = iDeviceInfo;
    }

    public IDeviceInfoConfigSource getDeviceInfoConfigSource() {
        return deviceInfoConfigSource;
    }

    /**
     * 设备信息源
     */
    public interface IDeviceInfoConfigSource{
        /**
         * 返回设备信息
         */
        String getCarrier();

        String getOsName();
        String getOsVer();
        String getAppVer();
        String getClient();
        String getDeviceName();
        String getIdfa();
        String getMac();
        String getUid();

        String getGpsLongitude();
        String getGpsLatitude();

        /**
         * 环境探测
         */
        String getEnvDeviceName();
        String getEnvAndroidID();
        String getEnvSerialNum();
    }
}
