/*
 * Reads length-prefixed records from a stream: read_record first reads a fixed-size header, parses
 * it as RecordInfo to learn the body length, then reads that many body bytes and hands header and
 * body to the record factory. Header and body share one reusable byte array that only ever grows,
 * so each returned record must be decoded before the next call overwrites it.
 */
package com.cydanex.fileio.record;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.protocol.RecordInfo;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FileRecordReader
  extends DataInputStream
{
  private byte[] array = new byte[512];

  private final IRecordFactory record_factory;

  /**
   * Set once a read hits end of stream, whether cleanly or in the middle of a record.
   */
  private boolean eof = false;

  public FileRecordReader(InputStream filestream, IRecordFactory record_factory) throws FileNotFoundException
  {
    super(filestream);
    this.record_factory = record_factory;
  }

  private void ensure_array_size(int minsize)
  {
    if (array.length >= minsize) return;
    int len = array.length;
    while (len < minsize && len <= Integer.MAX_VALUE / 2) len *= 2;
    // If doubling stopped at the overflow guard, it falls back to exactly the requested size.
    if (len < minsize) len = minsize;
    array = Arrays.copyOf(array, len);
  }

  public boolean eof()
  {
    return eof;
  }

  public IRecord read_record()
    throws IOException, ProtocolError
  {
    int size = record_factory.getHeaderSize();
    int len = 0;
    while (len < size)
    {
      int num = read(array, len, size - len);
      if (num >= 0) len += num;
      else
      {
        eof = true;
        // End of stream before any header byte is a normal end, so the method returns null instead
        // of an error.
        if (len == 0) return null; // a nice plain eof.
        throw new ProtocolError();
      }
    }
    ByteBuffer bb = ByteBuffer.wrap(array, 0, size);
    RecordInfo info = new RecordInfo(bb);
    size = info.getRecordSize();
    // A negative body length cannot be read, so it is treated as a protocol error.
    if (size < 0) throw new ProtocolError();

    len = 0;
    while (len < size)
    {
      // Grows the buffer only when it is full. With a size of 1300 it reads 512 bytes, grows to
      // 1024 and reads to 1024, then grows to 2048 and reads the last 276.
      if (len == array.length) ensure_array_size(len + 1);
      int num = read(array, len, Math.min(size, array.length) - len);
      if (num >= 0) len += num;
      else
      {
        eof = true;
        throw new ProtocolError();
      }
    }
    bb = ByteBuffer.wrap(array, 0, size);
    return record_factory.readRecord(info, bb);
  }

  @SuppressWarnings("serial")
  public class ProtocolError
      extends Exception
  {
  }
}
