package com.jalmedex.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class SerializableInputStream
{
  private SerializableInputStream() {}

  /**
   * Reads a stream to its end; the stream is left open.
   * @param anInput the stream
   * @return all the bytes read
   * @throws IOException if the stream fails
   */
  public static byte[] getBytesFromStream(InputStream anInput) throws IOException
  {
    ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
    byte[] _buffer = new byte[4096];
    for (int _read ; (_read = anInput.read(_buffer)) >= 0 ; )
      _bytes.write(_buffer, 0, _read);
    return _bytes.toByteArray();
  }
}
