package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

/**
 * auto must go through SlideUtil.decrypt before it can be read as a number.
 */
public class VerifySliderResultParamModel implements Serializable {
    /** the number of characters to tap, encrypted */
    public String auto;
}
