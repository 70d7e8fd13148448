package ctrip.android.view.slideviewlib.model;

import android.graphics.Point;
import android.graphics.Rect;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.slideviewlib.util.SlideUtil;

import java.util.ArrayList;

/**
 * 校验信息: the slide (time, track) or the taps (value, input time)
 */
public class VerifyMsgModel {
    public String slidingTime;
    public String slidingTrack;
    public String value;
    public String inputTime;

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        object.put("slidingTime", slidingTime);
        object.put("slidingTrack", slidingTrack);
        object.put("value", value);
        object.put("inputTime", inputTime);
        return object;
    }

    /**
     * @param rectList the tap marks on the view
     * @param scale    view pixels per image pixel
     * @return the marks' centres in image pixels, in tap order
     */
    public String getValueStr(ArrayList<Rect> rectList, float scale) {
        // An empty list gives the text "[]".
        ArrayList<Point> pointList = new ArrayList<Point>();
        for (Rect rect : rectList) {
            // Dividing by scale maps view pixels back to image pixels, and the cast truncates. For
            // example, a centre at 151 with scale 1.5 gives 100.66, so 100.
            pointList.add(new Point((int) (rect.centerX() / scale), (int) (rect.centerY() / scale)));
        }
        return SlideUtil.getCoordinatesJsonStr(pointList);
    }
}
