package ctrip.android.view.slideviewlib.util;

import android.util.Log;

import java.util.HashMap;

public class StringUtil {
    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return -1 when the text is no number
     */
    public static int toInt(String str) {
        try {
            // Null text also gives -1, because parseInt throws NumberFormatException for it.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 埋点: writes the trace to the log. params is null when the request failed.
     */
    public static void logTrace(String code, HashMap<String, Object> params) {
        // params prints through HashMap.toString, and a null map shows as the word null.
        Log.d("SlideCheck", code + " " + params);
    }
}
