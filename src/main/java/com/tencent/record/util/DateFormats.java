/*
 * Creates a new SimpleDateFormat on each call, so no formatter instance is shared.
 */
package com.tencent.record.util;

import java.text.SimpleDateFormat;

public class DateFormats
{
  public static SimpleDateFormat create(String pattern)
  {
    return new SimpleDateFormat(pattern);
  }
}
