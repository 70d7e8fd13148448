package ctrip.android.view.slideviewlib;

/**
 * 嵌字控件点击回调
 */
public interface ImageClickListener {
    /**
     * @param hasMarks 图上是否还有点击标记
     */
    void onClick(boolean hasMarks);
}
