package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

/**
 * Names follow the response keys. process_value stays null when the response lacks that object.
 */
public class VerifySliderResultRiskInfoModel implements Serializable {
    public String risk_level;
    public String process_type;
    public VerifySliderResultValueModel process_value;
}
