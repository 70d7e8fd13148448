package ctrip.android.view.slideviewlib.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 滑动条参数(像素)
 */
public class ExtendParamModel {
    /**
     * Pixel values are held as text, so callers convert numbers before setting them. Nothing here
     * checks the format.
     */
    public String select_height;
    public String resolution_width;
    public String resolution_height;

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        object.put("select_height", select_height);
        object.put("resolution_width", resolution_width);
        object.put("resolution_height", resolution_height);
        return object;
    }
}
