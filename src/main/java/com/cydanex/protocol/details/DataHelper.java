/*
 * Serializes an IData into a new byte array whose length is the value's own size().
 */
package com.cydanex.protocol.details;

import java.nio.ByteBuffer;

public class DataHelper
{
  public static byte[] dataToBytes(IData data)
  {
    byte[] bytes = new byte[data.size()];
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    data.to_buffer(buffer);
    return bytes;
  }
}
