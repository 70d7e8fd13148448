/*
 * Tests bit flags: value 6 with flag 2 is true, with flag 3 false.
 */
package com.tencent.record.util;

public final class BitUtils
{
  public static final boolean hasFlag(int value, int flag)
  {
    return flag == (value & flag);
  }
}
