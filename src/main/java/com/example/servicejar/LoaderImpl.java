/*
 * Loads bitmaps by URL through a two-level cache: a static map of soft references in memory, and
 * PNG files in a directory on external storage when storage is mounted at construction.
 * getBitmapFromMemory checks memory, then disk, and puts disk hits back into memory. The
 * getBitmapFromUrl variants fetch over HTTP, fill the caches, and record in-flight URLs in
 * loadingUrls so that isDownLoading can report them. The single instance comes from getInstance(),
 * and two fetch variants broadcast TABLE_DATA_UPDATE after both success and failure so listeners
 * can refresh.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoaderImpl {
  /**
   * Keys are URL strings and values are SoftReferences, so the garbage collector may reclaim
   * bitmaps under memory pressure; a cleared reference then reads as a cache miss.
   */
  private static Map memoryCache;
  /**
   * True only if storage was mounted when the instance was built, or if setCache2File turned it
   * on; cachedDir stays null when storage was not mounted.
   */
  private boolean cacheToFile = false;
  private String cachedDir;
  private Set loadingUrls;
  private static LoaderImpl instance = null;

  private LoaderImpl() {
    memoryCache = new HashMap();
    boolean canSD = Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED);
    loadingUrls = new HashSet();
    if (canSD) {
      cacheToFile = true;
      cachedDir =
          Environment.getExternalStorageDirectory().toString()
              + File.separator
              + "Download/SingleSpirit"
              + "/table/";
      try {
        File dir =
            new File(Environment.getExternalStorageDirectory(),
                "/Download/SingleSpirit/table/");
        if (!dir.exists()) {
          dir.mkdirs();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static LoaderImpl getInstance() {
    // Created on the first call; the storage state at that moment decides whether file caching is
    // enabled.
    if (instance == null) {
      instance = new LoaderImpl();
    }
    return instance;
  }

  public static String getMD5Str(String str) {
    // The file name is the decimal form of String.hashCode(): a URL hashing to -123 is stored as
    // file "-123", and two URLs with the same hash share one file.
    int h = str.hashCode();
    return h + "";
  }

  public Bitmap getBitmapFromFile(String url) {
    String fileName = getMD5Str(url);
    Bitmap bitmap = null;
    if (fileName != null) {
      String filePath = cachedDir + "/" + fileName;
      try {
        // A missing cache file raises FileNotFoundException, which is an IOException, so a disk
        // miss is logged and null is returned.
        FileInputStream fis = new FileInputStream(filePath);
        bitmap = BitmapFactory.decodeStream(fis);
        fis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }

  public Bitmap getBitmapFromMemory(String url) {
    Bitmap bitmap = null;
    // The reference is read under the map's lock. An absent or cleared reference falls through to
    // the disk cache, and a disk hit is stored in memory again.
    if (memoryCache.containsKey(url)) {
      synchronized (memoryCache) {
        SoftReference sBitmap = (SoftReference) memoryCache.get(url);
        if (sBitmap != null) {
          bitmap = (Bitmap) sBitmap.get();
        }
      }
    }
    if (bitmap == null && cacheToFile) {
      bitmap = getBitmapFromFile(url);
      if (bitmap != null) {
        memoryCache.put(url, new SoftReference(bitmap));
      }
    }
    return bitmap;
  }

  public Bitmap getBitmapFromUrl(String url, Context context) {
    Bitmap bitmap = null;
    try {
      // The URL is marked in flight before connecting and unmarked on both the success and the
      // IOException path, so isDownLoading is true only while a fetch runs.
      loadingUrls.add(url);
      URL mUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
      InputStream is = conn.getInputStream();
      bitmap = BitmapFactory.decodeStream(is);
      // A null decode result is still stored in the memory map, wrapped, and later reads as a
      // miss; only a non-null bitmap is written to disk as PNG.
      memoryCache.put(url, new SoftReference(bitmap));
      if (cacheToFile && bitmap != null) {
        String fileName = getMD5Str(url);
        String filePath = cachedDir + "/" + fileName;
        FileOutputStream fos = new FileOutputStream(filePath);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
      }
      is.close();
      conn.disconnect();
      loadingUrls.remove(url);
      // Sent on both outcomes so that receivers refresh whether the image arrived or not.
      context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
    } catch (IOException e) {
      e.printStackTrace();
      loadingUrls.remove(url);
      context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
      bitmap = null;
    }

    return bitmap;
  }

  public Bitmap getBitmapFromUrl(String url, boolean cacheMem) {
    Bitmap bitmap = null;
    try {
      loadingUrls.add(url);
      URL mUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
      InputStream is = conn.getInputStream();
      bitmap = BitmapFactory.decodeStream(is);
      // With cacheMem false, the bitmap is returned without touching either cache.
      if (cacheMem) {
        memoryCache.put(url, new SoftReference(bitmap));
        if (cacheToFile && bitmap != null) {
          String fileName = getMD5Str(url);
          String filePath = cachedDir + "/" + fileName;
          FileOutputStream fos = new FileOutputStream(filePath);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
          fos.close();
        }
      }
      is.close();
      conn.disconnect();
      loadingUrls.remove(url);
    } catch (IOException e) {
      e.printStackTrace();
      loadingUrls.remove(url);
      bitmap = null;
    }
    return bitmap;
  }

  public Bitmap getBitmapFromUrl_custom(String url, Context context,
      Handler handler) {
    Bitmap bitmap = null;
    try {
      loadingUrls.add(url);
      URL mUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
      InputStream is = conn.getInputStream();
      bitmap = BitmapFactory.decodeStream(is);
      memoryCache.put(url, new SoftReference(bitmap));
      if (cacheToFile && bitmap != null) {
        String fileName = getMD5Str(url);
        String filePath = cachedDir + "/" + fileName;
        FileOutputStream fos = new FileOutputStream(filePath);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
      }
      // The handler gets message 10 once the bitmap is cached, before the streams close; on an
      // IOException no message is sent, only the broadcast.
      handler.sendEmptyMessage(10);
      is.close();
      conn.disconnect();
      loadingUrls.remove(url);
      context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
    } catch (IOException e) {
      e.printStackTrace();
      loadingUrls.remove(url);
      context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
      bitmap = null;
    }
    return bitmap;
  }

  public boolean isDownLoading(String url) {
    return loadingUrls != null ? loadingUrls.contains(url) : false;
  }

  public void setCache2File(boolean cacheToFile) {
    this.cacheToFile = cacheToFile;
  }

  /**
   * Unlike the constructor, this does not create the directory; if it does not exist, writes throw
   * FileNotFoundException, which the fetch methods catch, returning null.
   */
  public void setCachedDir(String cachedDir) {
    this.cachedDir = cachedDir;
  }
}
