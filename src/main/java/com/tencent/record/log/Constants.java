/*
 * Declares an empty final class with no fields or methods.
 */
package com.tencent.record.log;

public final class Constants
{
}
