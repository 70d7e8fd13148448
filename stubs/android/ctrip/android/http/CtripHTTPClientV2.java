// Stand-in for ctrip.android.http.CtripHTTPClientV2 of Ctrip's HTTP framework (not published):
// only the request head that BaseHTTPRequest sends along with its params. The check server
// reads nothing from it, so the head is empty.
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

public class CtripHTTPClientV2 {
    public static JSONObject buildRequestHeadForFastjson(Object extension) {
        return new JSONObject();
    }
}
