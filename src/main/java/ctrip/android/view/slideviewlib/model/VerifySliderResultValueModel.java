package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

/**
 * Field names match the response keys, and a missing image stays null after parsing.
 */
public class VerifySliderResultValueModel implements Serializable {
    /** Base64 images */
    public String big_image;
    public String small_image;
}
