/*
 * Captures a directory's total and available filesystem size in bytes through StatFs, as a value
 * holder built by fromDir.
 */
package com.tencent.record.log;

import android.os.StatFs;

import java.io.File;

public class DiskSpace
{
  private File dir;
  private long totalBytes;
  private long availableBytes;

  public File getDir()
  {
    return this.dir;
  }

  public void setDir(File dir)
  {
    this.dir = dir;
  }

  public long getTotalBytes()
  {
    return this.totalBytes;
  }

  public void setTotalBytes(long totalBytes)
  {
    this.totalBytes = totalBytes;
  }

  public long getAvailableBytes()
  {
    return this.availableBytes;
  }

  public void setAvailableBytes(long availableBytes)
  {
    this.availableBytes = availableBytes;
  }

  public static DiskSpace fromDir(File dir)
  {
    DiskSpace diskSpace = new DiskSpace();
    diskSpace.setDir(dir);
    StatFs statFs = new StatFs(dir.getAbsolutePath());
    // Block size is widened to long before multiplying, so 1,000,000 available blocks of 4096
    // bytes give 4,096,000,000 bytes without int overflow.
    long blockSize = statFs.getBlockSize();
    long blockCount = statFs.getBlockCount();
    long availableBlocks = statFs.getAvailableBlocks();
    diskSpace.setTotalBytes(blockCount * blockSize);
    diskSpace.setAvailableBytes(availableBlocks * blockSize);
    return diskSpace;
  }

  @Override
  public String toString()
  {
    // Formats as the absolute path, then available bytes, then total bytes.
    return String.format("[%s : %d / %d]", new Object[] { getDir().getAbsolutePath(), Long.valueOf(getAvailableBytes()), Long.valueOf(getTotalBytes()) });
  }
}
