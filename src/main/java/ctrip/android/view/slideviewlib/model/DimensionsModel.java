package ctrip.android.view.slideviewlib.model;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.slideviewlib.CheckLoginConfig;

/**
 * 设备信息, read from the caller's device source
 */
public class DimensionsModel {
    /**
     * Each call reads the values anew from the caller's source, so the object reflects the source
     * at call time. The JSON keys are the names sent on the wire, so renaming one changes the
     * request.
     */
    public JSONObject toJSONObject() {
        CheckLoginConfig.IDeviceInfoConfigSource source = CheckLoginConfig.getInstance().getDeviceInfoConfigSource();
        JSONObject object = new JSONObject();
        object.put("carrier", source.getCarrier());
        object.put("os_name", source.getOsName());
        object.put("os_ver", source.getOsVer());
        object.put("app_ver", source.getAppVer());
        object.put("client", source.getClient());
        object.put("device_name", source.getDeviceName());
        object.put("idfa", source.getIdfa());
        object.put("mac", source.getMac());
        object.put("uid", source.getUid());
        object.put("gps_longitude", source.getGpsLongitude());
        object.put("gps_latitude", source.getGpsLatitude());
        object.put("env_device_name", source.getEnvDeviceName());
        object.put("env_android_id", source.getEnvAndroidID());
        object.put("env_serial_num", source.getEnvSerialNum());
        return object;
    }
}
