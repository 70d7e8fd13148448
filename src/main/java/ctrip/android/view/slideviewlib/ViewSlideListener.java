package ctrip.android.view.slideviewlib;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * 滑块滑到最右侧时的回调
 */
public interface ViewSlideListener {
    /**
     * @param slidingTime            滑动时长(毫秒)
     * @param slidingTrackPointList 滑动轨迹坐标
     */
    void viewSlideFinish(String slidingTime, ArrayList<Point> slidingTrackPointList);
}
