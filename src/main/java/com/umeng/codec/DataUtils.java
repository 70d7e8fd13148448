/*
 * Gives a total ordering for nested data values and helpers for reading ByteBuffer contents.
 * compareValues and ValueComparator choose a comparison from the first argument's type and cast
 * the second to the same type. List, set and map comparisons order by size first, then element by
 * element through ValueComparator, which also sorts set and map copies via TreeSet and TreeMap.
 * The buffer helpers produce hex dumps and array copies without moving the source buffer's
 * position.
 */
package com.umeng.codec;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DataUtils
{
  private static final Comparator VALUE_COMPARATOR = new ValueComparator();

  private DataUtils()
  {
  }

  /**
   * Comparable is tested before the collection types; a null first argument matches no case and
   * fails at getClass.
   */
  public static int compareValues(Object o1, Object o2)
  {
    if ((o1 instanceof Comparable))
      return compareComparables((Comparable)o1, (Comparable)o2);
    if ((o1 instanceof List))
      return compareLists((List)o1, (List)o2);
    if ((o1 instanceof Set))
      return compareSets((Set)o1, (Set)o2);
    if ((o1 instanceof Map))
      return compareMaps((Map)o1, (Map)o2);
    if ((o1 instanceof byte[]))
      return compareByteArrays((byte[])o1, (byte[])o2);
    throw new IllegalArgumentException("Cannot compare objects of type " + o1.getClass());
  }

  /**
   * false orders before true.
   */
  public static int compareBooleans(boolean first, boolean second)
  {
    return Boolean.valueOf(first).compareTo(Boolean.valueOf(second));
  }

  public static int compareBytes(byte first, byte second)
  {
    if (first < second)
      return -1;
    if (second < first)
      return 1;
    return 0;
  }

  public static int compareShorts(short first, short second)
  {
    if (first < second)
      return -1;
    if (second < first)
      return 1;
    return 0;
  }

  public static int compareInts(int first, int second)
  {
    if (first < second)
      return -1;
    if (second < first)
      return 1;
    return 0;
  }

  public static int compareLongs(long first, long second)
  {
    if (first < second)
      return -1;
    if (second < first)
      return 1;
    return 0;
  }

  public static int compareDoubles(double first, double second)
  {
    if (first < second)
      return -1;
    if (second < first)
      return 1;
    return 0;
  }

  public static int compareStrings(String first, String second)
  {
    return first.compareTo(second);
  }

  /**
   * Length decides first, so {1,2,3} is greater than {9}; equal lengths compare signed bytes, so
   * 0x80 (-128) sorts below 0x01.
   */
  public static int compareByteArrays(byte[] first, byte[] second)
  {
    int i = compareInts(first.length, second.length);
    if (i != 0)
      return i;
    for (i = 0; ; i++)
    {
      if (i >= first.length)
        return 0;
      int j = compareBytes(first[i], second[i]);
      if (j != 0)
        return j;
    }
  }

  public static int compareComparables(Comparable first, Comparable second)
  {
    return first.compareTo(second);
  }

  public static int compareLists(List first, List second){
      int i = compareInts(first.size(), second.size());
      if (i != 0)
        return i;
      for (int j = 0; ; j++)
      {
        if (j >= first.size())
          return 0;
        i = VALUE_COMPARATOR.compare(first.get(j), second.get(j));
        if (i != 0)
          return i;
      }
  }

  /**
   * Both sets are sorted with ValueComparator and walked in step: {3,1} against {1,4} becomes
   * [1,3] against [1,4], and 3 < 4 gives -1.
   */
  public static int compareSets(Set first, Set second){
    int i = compareInts(first.size(), second.size());
    if (i != 0)
      return i;
    SortedSet sortedSet1 = new TreeSet(VALUE_COMPARATOR);
    sortedSet1.addAll(first);
    SortedSet sortedSet2 = new TreeSet(VALUE_COMPARATOR);
    sortedSet2.addAll(second);
    Iterator iterator1 = sortedSet1.iterator();

    for (Iterator iterator2 = sortedSet2.iterator(); ; )
    {
      if (!iterator1.hasNext())
        return 0;

      if (!iterator2.hasNext())
        return 0;
      i = VALUE_COMPARATOR.compare(iterator1.next(), iterator2.next());
      if (i != 0)
        return i;
    }
  }

  /**
   * Entries are sorted by key; keys decide before values, so {a:1,b:2} against {a:1,c:0} is
   * negative because b < c.
   */
  public static int compareMaps(Map first, Map second) {
    int i = compareInts(first.size(), second.size());
    if (i != 0)
      return i;
    SortedMap sortedMap1 = new TreeMap(VALUE_COMPARATOR);
    sortedMap1.putAll(first);
    Iterator iterator1 = sortedMap1.entrySet().iterator();
    SortedMap sortedMap2 = new TreeMap(VALUE_COMPARATOR);
    sortedMap2.putAll(second);
    Iterator iterator2 = sortedMap2.entrySet().iterator();

    for ( ; ; )
    {
      if (!iterator1.hasNext())
        return 0;

      if (!iterator2.hasNext())
        return 0;
      Map.Entry entry1 = (Map.Entry)iterator1.next();
      Map.Entry entry2 = (Map.Entry)iterator2.next();
      i = VALUE_COMPARATOR.compare(entry1.getKey(), entry2.getKey());
      if (i != 0)
        return i;
      i = VALUE_COMPARATOR.compare(entry1.getValue(), entry2.getValue());
      if (i != 0)
        return i;
    }
}

/**
 * A 200-byte remainder prints its first 128 bytes separated by spaces, followed by "...".
 */
public static void appendHex(ByteBuffer buffer, StringBuilder builder)
  {
    buffer = ensureArrayBacked(buffer);
    byte[] bytes = buffer.array();
    int offset = buffer.arrayOffset();
    int start = buffer.position() + offset;
    int limit = offset + buffer.limit();
    int length = limit - start;
    int end = limit;
    // at most 128 bytes are written
    if (length > 128)
      end = start + 128;
    for (int n = start; n < end; n++)
    {
      if (n > start)
        builder.append(" ");
      builder.append(toHex(bytes[n]));
    }
    if (limit != end)
      builder.append("...");
  }

  public static String toHex(byte value)
  {
    // Setting bit 0x100 forces three hex digits and substring drops the leading one: -1 gives 1FF,
    // shown as FF, and 5 gives 105, shown as 05.
    return Integer.toHexString(0x100 | 0xFF & value).toUpperCase().substring(1);
  }

  public static byte[] toByteArray(ByteBuffer buffer)
  {
    // When the buffer covers its whole backing array, that array itself is returned, so writes to
    // the result change the buffer.
    if (hasExactArray(buffer))
      return buffer.array();
    byte[] bytes = new byte[buffer.remaining()];
    copyRemaining(buffer, bytes, 0);
    return bytes;
  }

  public static boolean hasExactArray(ByteBuffer buffer)
  {
    return (buffer.hasArray()) && (buffer.position() == 0) && (buffer.arrayOffset() == 0) && (buffer.remaining() == buffer.capacity());
  }

  /**
   * Neither branch moves the buffer's position; target must have room for remaining() bytes from
   * targetOffset.
   */
  public static int copyRemaining(ByteBuffer buffer, byte[] target, int targetOffset)
  {
    int i = buffer.remaining();
    if (buffer.hasArray())
      System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), target, targetOffset, i);
    else
      buffer.slice().get(target, targetOffset, i);
    return i;
  }

  public static ByteBuffer ensureArrayBacked(ByteBuffer buffer)
  {
    if (buffer == null)
      return null;
    if (!hasExactArray(buffer))
      return ByteBuffer.wrap(toByteArray(buffer));
    return buffer;
  }

  public static ByteBuffer duplicateBuffer(ByteBuffer buffer)
  {
    if (buffer == null)
      return null;
    // The copy starts at position 0 with exactly the source's remaining bytes, and the source
    // position is left as it was.
    ByteBuffer copy = ByteBuffer.wrap(new byte[buffer.remaining()]);
    if (buffer.hasArray())
      System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), copy.array(), 0, buffer.remaining());
    else
      buffer.slice().get(copy.array());
    return copy;
  }

  public static byte[] copyArray(byte[] source)
  {
    if (source == null)
      return null;
    byte[] copy = new byte[source.length];
    System.arraycopy(source, 0, copy, 0, source.length);
    return copy;
  }

  private static class ValueComparator
    implements Comparator
  {
    /**
     * Nulls sort before any value; unlike compareValues, lists, sets, maps and byte arrays are
     * checked before falling back to Comparable.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
      int i = 0;
      if ((o1 == null) && (o2 == null))
        i = 0;
      else if (o1 == null)
        i = -1;
      else if (o2 == null)
        i = 1;
      else if ((o1 instanceof List))
        i = DataUtils.compareLists((List)o1, (List)o2);
      else if ((o1 instanceof Set))
        i = DataUtils.compareSets((Set)o1, (Set)o2);
      else if ((o1 instanceof Map))
        i = DataUtils.compareMaps((Map)o1, (Map)o2);
      else if ((o1 instanceof byte[])){
        i = DataUtils.compareByteArrays((byte[])o1, (byte[])o2);
      }
      else{
        i = DataUtils.compareComparables((Comparable<?>)o1, (Comparable<?>)o2);
      }

      return i;
    }
  }
}
