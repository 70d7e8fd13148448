/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.record.util;

public class Holder
{
}
