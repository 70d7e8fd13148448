/*
 * Reads structs, or single values found by a path of field ids, from byte arrays through a
 * protocol bound once to a reusable ReadBuffer. Each public read loads the bytes into inputBuffer,
 * reads through protocol, and in a finally block clears the buffer and resets the protocol so the
 * next call starts clean; since that buffer is shared, one instance must not serve concurrent
 * calls. The path-based reads all go through seekField, which leaves the protocol just before the
 * target field's value, and readValue then reads that value only if its wire type matches the
 * requested one.
 */
package com.umeng.codec;

import com.umeng.codec.protocol.FieldInfo;
import com.umeng.codec.protocol.ProtocolFactory;
import com.umeng.codec.protocol.ProtocolUtil;
import com.umeng.codec.protocol.TBinaryProtocol;
import com.umeng.codec.protocol.TProtocol;
import com.umeng.codec.transport.ReadBuffer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Decoder
{
  private final TProtocol protocol;
  private final ReadBuffer inputBuffer = new ReadBuffer();

  public Decoder()
  {
    this(new TBinaryProtocol.Factory());
  }

  public Decoder(ProtocolFactory protocolFactory)
  {
    // The protocol keeps reading from inputBuffer for the decoder's lifetime; only the buffer's
    // contents change between calls.
    this.protocol = protocolFactory.getProtocol(this.inputBuffer);
  }

  public void deserialize(Struct tbase, byte[] bytes)
    throws ProtocolException
  {
    try
    {
      this.inputBuffer.reset(bytes);
      tbase.read(this.protocol);
    }
    finally
    {
      this.inputBuffer.clear();
      this.protocol.reset();
    }
  }

  public void deserialize(Struct tbase, String string)
    throws ProtocolException
  {
    // Uses the platform default charset to turn the string into bytes.
    deserialize(tbase, string.getBytes());
  }

  public void deserializeWithEncoding(Struct tbase, String string, String encoding)
    throws ProtocolException
  {
    try
    {
      byte[] bytes = string.getBytes(encoding);
      deserialize(tbase, bytes);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ProtocolException("JVM DOES NOT SUPPORT ENCODING: " + encoding);
    }
    finally
    {
      // deserialize already clears the buffer and resets the protocol; this reset also covers the
      // unsupported-encoding path.
      this.protocol.reset();
    }
  }

/**
 * When the path is found, tbase is read from the matched field's value onward, which must hold a
 * nested struct; a missing path leaves tbase untouched. Any failure is wrapped in
 * ProtocolException.
 */
public void deserializeIfMatch(Struct tbase, byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    try
    {
      FieldInfo field = seekField(bytes, fieldId, otherFieldIds);
      if (field != null)
        tbase.read(this.protocol);
    }
    catch (Exception e)
    {
      throw new ProtocolException(e);
    }
    finally
    {
      this.inputBuffer.clear();
      this.protocol.reset();
    }
  }

public Short readShort(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    try
    {
      FieldInfo field = seekField(bytes, fieldId, otherFieldIds);
      if (field == null)
        return null;
      // Returns the id of the first field header inside the matched field, not a value stored in
      // it.
      this.protocol.readStructBegin();
      field = this.protocol.readFieldBegin();

      return field.id;
    }
    catch (Exception e)
    {
      throw new ProtocolException(e);
    }
    finally
    {
      this.inputBuffer.clear();
      this.protocol.reset();
    }
  }

private Object readValue(byte type, byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    try
    {
      FieldInfo field = seekField(bytes, fieldId, otherFieldIds);
      if (field == null)
        return null;

      Object resObj = null;

      // type 100 reads a string field as raw bytes
      switch (type)
      {
      case 2:
        // A field whose wire type differs from the requested code gives null instead of a
        // conversion or an error.
        if (field.type == 2)
          resObj = this.protocol.readBool();
        else
          resObj = null;
        return resObj;
      case 3:
        if (field.type == 3)
          resObj = this.protocol.readByte();
        else
          resObj = null;
        return resObj;
      case 10:
        if (field.type == 10)
          resObj = this.protocol.readI64();
        else
          resObj = null;
        return resObj;
      case 6:
        if (field.type == 6)
          resObj = this.protocol.readI16();
        else
          resObj = null;
        return resObj;
      case 8:
        if (field.type == 8)
          resObj = this.protocol.readI32();
        else
          resObj = null;
        return resObj;
      case 4:
        if (field.type == 4)
          resObj = this.protocol.readDouble();
        else
          resObj = null;
        return resObj;
      case 11:
        if (field.type == 11)
          resObj = this.protocol.readString();
        else
          resObj = null;
        return resObj;
      case 100:

        if (field.type == 11)
          resObj = this.protocol.readBinary();
        else
          resObj = null;
        return resObj;
      }
      // An unknown type code also yields null.
      return null;
    }
    catch (Exception e)
    {
      throw new ProtocolException(e);
    }
    finally
    {
      this.inputBuffer.clear();
      this.protocol.reset();
    }
  }

  private FieldInfo seekField(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    this.inputBuffer.reset(bytes);

    // With fieldId A and others B, C the path becomes [A, B, C], matched from the outermost struct
    // inward.
    FieldIdEnum[] fieldIdEnums = new FieldIdEnum[otherFieldIds.length + 1];
    fieldIdEnums[0] = fieldId;

    for (int i = 0; i < otherFieldIds.length; i++)
    {
      fieldIdEnums[(i + 1)] = otherFieldIds[i];
    }

    this.protocol.readStructBegin();
    FieldInfo field = null;
    // walk down the nested structs along the given field ids, skipping other fields
    for (int i = 0; i < fieldIdEnums.length; )
    {
      field = this.protocol.readFieldBegin();
      // Fields are expected in ascending id order: a stop header (type 0) or an id past the wanted
      // one means the field is absent, so null is returned.
      if ((field.type == 0) || (field.id > fieldIdEnums[i].getFieldId()))
        return null;
      if (field.id == fieldIdEnums[i].getFieldId())
      {
        i++;
        if (i >= fieldIdEnums.length)
          break;
        // Each matched id but the last has its value entered as a nested struct.
        this.protocol.readStructBegin();
      }
      else
      {
        // Non-matching fields are skipped whole so the next header can be read.
        ProtocolUtil.skip(this.protocol, field.type);
        this.protocol.readFieldEnd();
      }
    }
    // For path ids 1 then 3: field 1 matches and is entered, field 2 is skipped, field 3 matches
    // and the loop ends with the protocol just before field 3's value.
    return field;
  }

  public Integer getInteger(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    // Code 8 is the one readValue reads with readI32, so a matching field yields an Integer.
    return (Integer)readValue((byte)8, bytes, fieldId, otherFieldIds);
  }

  public Long getLong(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (Long)readValue((byte)10, bytes, fieldId, otherFieldIds);
  }

  public Byte getByte(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (Byte)readValue((byte)3, bytes, fieldId, otherFieldIds);
  }

  public Double getDouble(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (Double)readValue((byte)4, bytes, fieldId, otherFieldIds);
  }

  public Boolean getBoolean(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (Boolean)readValue((byte)2, bytes, fieldId, otherFieldIds);
  }

  public String getString(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (String)readValue((byte)11, bytes, fieldId, otherFieldIds);
  }

  public Short getShort(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (Short)readValue((byte)6, bytes, fieldId, otherFieldIds);
  }

  public ByteBuffer getByteBuffer(byte[] bytes, FieldIdEnum fieldId, FieldIdEnum... otherFieldIds)
    throws ProtocolException
  {
    return (ByteBuffer)readValue((byte)100, bytes, fieldId, otherFieldIds);
  }
}
