/*
 * Holds a relative log directory path of three segments joined by the platform separator.
 */
package com.tencent.record.log;

import java.io.File;

public interface LogPaths
{
  public static final String logDir = "Tencent" + File.separator + "OpenSDK" + File.separator + "Logs";
}
