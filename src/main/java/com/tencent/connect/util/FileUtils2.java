/*
 * Saves streams and downloads to local files, extracts zip archives into a directory, reads a text
 * stream into one string and empties a directory. downloadFile opens an HTTP GET and hands the
 * response body to the directory-and-name saveStream, and unzipFile opens the archive and hands it
 * to unzipStream, so each pair shares its copy and cleanup steps. Every method reports failure
 * through its return value (false or null) after printing the stack trace, and none of them throws
 * a checked exception.
 */
package com.tencent.connect.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2
{
  /**
   * Creates the directory tree if needed and replaces any existing file of the same name; on
   * success both streams are closed, so the caller must not reuse inputStream.
   */
  public static boolean saveStream(InputStream inputStream, String dirPath, String fileName)
  {
    File file = new File(dirPath);
    if (!file.exists())
      file.mkdirs();
    file = new File(dirPath + File.separator + fileName);
    if (file.exists())
      file.delete();
    try
    {
      FileOutputStream outputStream = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true)
      {
        int i = inputStream.read(buffer);
        // A negative count marks the end of the stream; every chunk of up to 1024 bytes is written
        // as it is read.
        if (i <= 0)
          break;
        outputStream.write(buffer, 0, i);
      }
      outputStream.close();
      inputStream.close();
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Only the connect phase has a 5000 ms limit; reading the body has no timeout set here. Any
   * failure, including a bad URL or an error status that makes getInputStream throw, yields false.
   */
  public static boolean downloadFile(String url, String dirPath, String fileName)
  {
    boolean success = false;
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setConnectTimeout(5000);
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Chaset", "UTF-8");
      InputStream inputStream = connection.getInputStream();
      if (saveStream(inputStream, dirPath, fileName))
        success = true;
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      success = false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      success = false;
    }
    return success;
  }

  /**
   * Unlike the directory-and-name overload, the parent directory must already exist, since
   * createNewFile fails without it; an existing file is not deleted but truncated by
   * FileOutputStream.
   */
  public static boolean saveStream(InputStream inputStream, File file)
  {
    try
    {
      if (!file.exists())
        file.createNewFile();
      FileOutputStream outputStream = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true)
      {
        int i = inputStream.read(buffer);
        if (i == -1)
          break;
        outputStream.write(buffer, 0, i);
      }
      outputStream.flush();
      inputStream.close();
      outputStream.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public static boolean unzipFile(File zipFile, File targetDir)
  {
    try
    {
      FileInputStream inputStream = new FileInputStream(zipFile);
      return unzipStream(inputStream, targetDir);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns true once the whole archive has been read, even when some entries were skipped by the
   * path check; a failure part way leaves the files already extracted in place. Closing
   * zipInputStream also closes the given stream.
   */
  public static boolean unzipStream(InputStream inputStream, File targetDir)
  {
    try
    {
      ZipInputStream zipInputStream = new ZipInputStream(inputStream);
      ZipEntry entry;
      while (true)
      {
        entry = zipInputStream.getNextEntry();
        if (entry == null)
          break;
        // directory entries are skipped, parent folders are created for each file
        if (!entry.isDirectory())
        {
          String name = entry.getName();
          File file = new File(targetDir.getPath() + File.separator + name);
          // skip entries whose path would leave the target directory
          if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
            continue;
          if (file.exists())
            file.delete();
          if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
          byte[] buffer = new byte[1024];
          FileOutputStream outputStream = new FileOutputStream(file);
          // Each read stops at the end of the current entry, so only this entry's bytes reach the
          // file.
          for (int i = zipInputStream.read(buffer); i > 0; i = zipInputStream.read(buffer))
            outputStream.write(buffer, 0, i);
          zipInputStream.closeEntry();
          outputStream.close();
        }
      }
      zipInputStream.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Lines are joined without their line breaks, so "a\nb" yields "ab"; an empty stream yields ""
   * and any failure yields null. Bytes are decoded with the platform default charset.
   */
  public static String readStream(InputStream inputStream)
  {
    String result;
    try
    {
      InputStreamReader streamReader = new InputStreamReader(inputStream);
      BufferedReader reader = new BufferedReader(streamReader);
      result = "";
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        result = result + line;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return result;
  }

  /**
   * Deletes only the direct children of dir, not dir itself; a child directory that is not empty
   * fails to delete and the method returns false at once. A path that is not a directory returns
   * true without deleting anything.
   */
  public static boolean deleteDir(String dir) {  
      int i;
      File file = new File(dir);    
      if (file.isDirectory()) {    
          File[] files = file.listFiles();    
          int length = files.length;
          for (i = 0; i < length; ++i) {
              if (!files[i].delete()) {
                return false;
              }
        }
      }
      return true;    
  }
}
