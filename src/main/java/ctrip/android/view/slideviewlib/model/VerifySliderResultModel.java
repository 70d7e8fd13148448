package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

/**
 * Field names are the response keys, so renaming one leaves it unfilled after parsing.
 */
public class VerifySliderResultModel implements Serializable {
    public String rid;
    public String token;
    public VerifySliderResultRiskInfoModel risk_info;
    public VerifySliderResultParamModel param;
}
