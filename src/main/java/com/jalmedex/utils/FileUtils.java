package com.jalmedex.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and directory helpers.
 */
public final class FileUtils {

   /** Only static methods. */
   private FileUtils() {
   }

   /**
    * Copies what a directory holds, subdirectories too, into another, made if missing; files
    * already there are replaced. Nothing is copied if the directory does not exist.
    *
    * @param aFrom             the directory to copy
    * @param aTo               the directory to copy into
    * @param aKeepLastModified true to give the copies their originals' modification times
    * @throws IOException if a copy fails
    */
   public static void copyDir(File aFrom, File aTo, boolean aKeepLastModified) throws IOException {
      File[] _files = aFrom.listFiles();
      if (_files == null) {
         return;
      }
      Files.createDirectories(aTo.toPath());
      for (int i = 0; i < _files.length; i++) {
         File _to = new File(aTo, _files[i].getName());
         if (_files[i].isDirectory()) {
            copyDir(_files[i], _to, aKeepLastModified);
         }
         else if (aKeepLastModified) {
            Files.copy(_files[i].toPath(), _to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
         }
         else {
            copyFile(_files[i], _to);
         }
      }
   }

   /**
    * Deletes what a directory holds; nothing is done if it does not exist.
    *
    * @param aDir       the directory
    * @param aRecursive true to delete its subdirectories too, false to delete its files only
    * @param aRemoveDir true to delete the directory itself as well
    * @throws IOException if something cannot be deleted
    */
   public static void cleanDirectory(File aDir, boolean aRecursive, boolean aRemoveDir) throws IOException {
      File[] _files = aDir.listFiles();
      if (_files == null) {
         return;
      }
      for (int i = 0; i < _files.length; i++) {
         if (!_files[i].isDirectory()) {
            Files.delete(_files[i].toPath());
         }
         else if (aRecursive) {
            cleanDirectory(_files[i], true, true);
         }
      }
      if (aRemoveDir) {
         Files.delete(aDir.toPath());
      }
   }

   /**
    * Copies a file, replacing the target if it exists.
    *
    * @param aFrom the file to copy
    * @param aTo   the copy
    * @throws IOException if the copy fails
    */
   public static void copyFile(File aFrom, File aTo) throws IOException {
      Files.copy(aFrom.toPath(), aTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }

   /**
    * Writes what a stream gives into a file, replacing it if it exists. The stream is not closed.
    *
    * @param anInput the stream
    * @param aFile   the file
    * @throws IOException if reading or writing fails
    */
   public static void writeStream(InputStream anInput, File aFile) throws IOException {
      Files.copy(anInput, aFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }
}
