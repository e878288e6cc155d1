package com.jalmedex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A jar (zip) archive, open until disposed: its entries can be checked and unpacked.
 */
public class JarResource {

   private JarFile jarFile;

   /**
    * Opens an archive.
    *
    * @param aURL where the archive is
    * @throws IOException if it cannot be read as an archive
    */
   public JarResource(URL aURL) throws IOException {
      JarURLConnection _connection = (JarURLConnection)new URL("jar:" + aURL.toExternalForm() + "!/").openConnection();
      _connection.setUseCaches(false);
      jarFile = _connection.getJarFile();
   }

   /**
    * Tells how many of the patterns, taken in order, the archive holds before the first it
    * does not hold. An entry matches a pattern when its name is the pattern or ends with it.
    *
    * @param aPatterns the patterns
    * @return how many patterns were found before the first missing one
    */
   public int validateEntries(String[] aPatterns) {
      List _names = new ArrayList();
      for (Enumeration _entries = jarFile.entries(); _entries.hasMoreElements();) {
         _names.add(((JarEntry)_entries.nextElement()).getName());
      }
      int _found = 0;
      for (; _found < aPatterns.length; _found++) {
         boolean _matched = false;
         for (int i = 0; i < _names.size() && !_matched; i++) {
            _matched = ((String)_names.get(i)).endsWith(aPatterns[_found]);
         }
         if (!_matched) {
            break;
         }
      }
      return _found;
   }

   /**
    * Unpacks every entry of the archive under a directory.
    *
    * @param aDir        the directory
    * @param aBufferSize the size of the copy buffer
    * @throws IOException if an entry cannot be read or written
    */
   public void unpackToDir(File aDir, int aBufferSize) throws IOException {
      byte[] _buffer = new byte[aBufferSize];
      for (Enumeration _entries = jarFile.entries(); _entries.hasMoreElements();) {
         JarEntry _entry = (JarEntry)_entries.nextElement();
         File _file = new File(aDir, _entry.getName());
         if (_entry.isDirectory()) {
            _file.mkdirs();
            continue;
         }
         _file.getParentFile().mkdirs();
         InputStream _in = jarFile.getInputStream(_entry);
         OutputStream _out = new FileOutputStream(_file);
         try {
            for (int _read = _in.read(_buffer); _read != -1; _read = _in.read(_buffer)) {
               _out.write(_buffer, 0, _read);
            }
         }
         finally {
            _out.close();
            _in.close();
         }
      }
   }

   /**
    * Closes the archive.
    *
    * @throws IOException if closing fails
    */
   public void dispose() throws IOException {
      jarFile.close();
   }
}
