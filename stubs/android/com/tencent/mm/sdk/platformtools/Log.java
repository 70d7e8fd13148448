// Stand-in for WeChat SDK's com.tencent.mm.sdk.platformtools.Log (the served SDK renamed its package):
// passes the calls on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
