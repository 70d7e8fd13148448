/*
 * Decides when to check for a newer downloadable script bundle, downloads and verifies it, and
 * later installs it into the script root. checkForUpdate compares the minutes since the last
 * update with the configured frequency, loads the stored version into the static jsVersion and
 * then calls fetchUpdate, which sends that version with its request. fetchUpdate stages js.zip in
 * the temp directory and, once verified, stores the bundle's version and frequency. installFromZip
 * is a separate step that unpacks the staged zip into the script root and then clears the temp
 * directory.
 */
package com.tencent.connect.util;

import android.content.Context;

import com.tencent.jsutil.JsConfig;
import com.tencent.sdkutil.HttpUtils;
import com.tencent.sdkutil.Security;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsUpdater
{
  JsConfig jsConfig;
  private Context context;
  /**
   * Static, so every instance shares it; fetchUpdate sends whatever checkForUpdate last stored, or
   * "0" if checkForUpdate was never called.
   */
  private static String jsVersion = "0";

  public JsUpdater(Context context)
  {
    this.context = context;
    this.jsConfig = JsConfig.getInstance(this.context);
  }

  public void checkForUpdate()
  {
    JSONObject config = jsConfig.getConfig();
    long frequency;
    try
    {
      // A missing or non-numeric frequency ends the check without fetching.
      frequency = config.getLong("frequency");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    // the frequency is given in minutes
    long elapsedMinutes = (System.currentTimeMillis() - jsConfig.getLastUpdateTime()) / 60L / 1000L;
    // Integer division truncates, so with frequency 30, 29.9 minutes gives 29 and no fetch, while
    // 30 minutes fetches.
    if (elapsedMinutes >= frequency)
    {
      jsVersion = jsConfig.getJsVersion();
      if (jsVersion == null)
        jsVersion = "0";
      fetchUpdate();
    }
  }

  public void fetchUpdate()
  {
    // The request carries the current version and the current time as t, so each request URL
    // differs; a null response ends the update quietly.
    String response = HttpUtils.getFromUrl("http://s.p.qq.com/pub/check_bizup?qver=2.0&hver=" + jsVersion + "&pf=" + "3" + "&biz=" + "107" + "&uin=" + "0" + "&t=" + System.currentTimeMillis());
    if (response == null)
      return;
    try
    {
      JSONObject result = new JSONObject(response);
      // A non-zero r or a type of zero or less means no bundle is offered.
      if (result.getInt("r") != 0)
        return;

      if (result.getInt("type") <= 0)
        return;

      String url = result.getString("url");
      if (url == null)
        return;
      // A failed download returns before the last-update time is stored, so the next
      // checkForUpdate tries again.
      if (!FileUtils2.downloadFile(url, jsConfig.getDirZipTemp(), "js.zip"))
        return;
      // The time is stored once the download succeeds, even if verification below fails.
      jsConfig.setLastUpdateTime(System.currentTimeMillis());
      File zipFile = new File(jsConfig.getDirZipTemp() + File.separator + "js.zip");
      // verifyZip extracts the archive first, so only a bundle that passes verification has its
      // config read.
      JSONObject zipConfig = verifyZip(zipFile) ? jsConfig.readConfigFromZip(zipFile) : null;
      if (zipConfig != null)
      {
        // A JSONException from either field is caught below, so the version can be stored even
        // when the frequency is missing.
        jsConfig.setJsVersion(zipConfig.getString("version"));
        jsConfig.setFrequency(zipConfig.getLong("frequency"));
      }
    }
    catch (JSONException e)
    { 
            e.printStackTrace(); 
    }
  }

  public boolean installFromZip()
  {
    boolean flag = false;
    // Uses the js.zip staged by fetchUpdate; returns false when it is absent or fails
    // verification.
    File zipFile = new File(this.jsConfig.getDirZipTemp() + File.separator + "js.zip");
    if (zipFile.exists())
    {
      flag = verifyZip(zipFile);
      if (flag)
      {
        FileUtils2.unzipFile(zipFile, new File(this.jsConfig.getDirJsRoot()));
        // Deleting the whole temp directory also removes js.zip, so a second call returns false
        // until another download.
        FileUtils2.deleteDir(this.jsConfig.getDirZipTemp());
        flag = true;
      }
    }
    return flag;
  }

  public boolean verifyZip(File zipFile)
  {
    // Extracts next to js.zip in the temp directory, and Security.verify then checks that
    // directory.
    FileUtils2.unzipFile(zipFile, new File(this.jsConfig.getDirZipTemp()));
    return Security.verify(this.jsConfig.getDirZipTemp());
  }
}
