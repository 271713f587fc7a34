/*
 * Writes records to a file by encoding each one into a byte buffer and writing the encoded bytes,
 * optionally appending to existing content.
 */
package com.cydanex.fileio.record;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileRecordWriter
extends FileOutputStream
{
  public FileRecordWriter(File file) throws FileNotFoundException
  {
    super(file);
  }

  public FileRecordWriter(File file, boolean append) throws FileNotFoundException
  {
    super(file, append);
  }

  public void write_record(IRecord record) throws IOException
  {
    ByteBuffer bb = RecordWriter.allocate_and_encode(record);
    // Writes only the encoded bytes between the buffer's position and its limit.
    write(bb.array(), bb.position(), bb.remaining());
  }
}
