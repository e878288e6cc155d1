package com.jalmedex.activation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A DataSource over bytes held in memory.
 */
public class CCDataSource implements DataSource
{
  private byte[] data;
  private final String contentType;
  private final String name;

  /**
   * @param aData the bytes
   * @param aContentType their MIME type
   * @param aName the name of the data, or null
   */
  public CCDataSource(byte[] aData, String aContentType, String aName)
  {
    this.data = aData;
    this.contentType = aContentType;
    this.name = aName;
  }

  /**
   * @return the bytes
   */
  public byte[] toByteArray()
  {
    return this.data;
  }

  public InputStream getInputStream()
  {
    return new ByteArrayInputStream(this.data);
  }

  /**
   * @return a stream whose bytes, once it is closed, replace the bytes of this source
   */
  public OutputStream getOutputStream()
  {
    return new ByteArrayOutputStream()
    {
      public void close()
      {
        CCDataSource.this.data = this.toByteArray();
      }
    };
  }

  public String getContentType()
  {
    return this.contentType;
  }

  public String getName()
  {
    return this.name;
  }
}
