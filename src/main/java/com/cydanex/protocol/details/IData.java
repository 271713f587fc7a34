/*
 * Contract for values that report an id and a byte size and can write themselves into a buffer.
 */
package com.cydanex.protocol.details;

import java.nio.ByteBuffer;

public interface IData
{
 public int id();

  public int size();

  public void to_buffer(ByteBuffer buffer);
}
