/*
 * Writes a struct through a protocol bound to a WriteBuffer over an in-memory byte stream and
 * returns the bytes, optionally as a string.
 */
package com.umeng.codec;

import com.umeng.codec.protocol.ProtocolFactory;
import com.umeng.codec.protocol.TBinaryProtocol;
import com.umeng.codec.protocol.TProtocol;
import com.umeng.codec.transport.WriteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Serializer
{
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final WriteBuffer transport = new WriteBuffer(this.buffer);
  private TProtocol protocol;

  public Serializer(ProtocolFactory protocolFactory)
  {
    this.protocol = protocolFactory.getProtocol(this.transport);
  }

  public Serializer()
  {
    this(new TBinaryProtocol.Factory());
  }

  public byte[] serialize(Struct tbase)
    throws ProtocolException
  {
    // Clearing first means each result holds only this struct's bytes; with one shared buffer, an
    // instance must not serialize from several threads at once.
    this.buffer.reset();
    tbase.write(this.protocol);
    return this.buffer.toByteArray();
  }

  public String serializeToString(Struct tbase)
    throws ProtocolException
  {
    // Decodes with the platform default charset.
    return new String(serialize(tbase));
  }

  /**
   * An unknown charset name surfaces as ProtocolException rather than
   * UnsupportedEncodingException.
   */
  public String serializeWithEncoding(Struct tbase, String encoding)
    throws ProtocolException
  {
    try
    {
      byte[] serialized = serialize(tbase);
      return new String(serialized, encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ProtocolException("JVM DOES NOT SUPPORT ENCODING: " + encoding);
    }
  }
}
