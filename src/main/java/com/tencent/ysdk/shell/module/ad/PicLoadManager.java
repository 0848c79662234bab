/*
 * Loads images by URL through two cache levels: an in-memory map of soft references, and files in
 * the app cache directory that are downloaded from the URL when absent. Both public entry points
 * run loadFromMemoryCache on an AsyncTask background thread and report through PicLoadListener
 * from onPostExecute, on the main thread. asyncLoadImage also puts the bitmap into an ImageView,
 * while asyncCacheImage only warms the caches. The static map is shared by every caller, and
 * decoding goes through file2Bitmap into decodeSampledBitmapFromFile.
 */
package com.tencent.ysdk.shell.module.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class PicLoadManager {
   /**
    * Maps each URL string to a SoftReference of its Bitmap, so the garbage collector can reclaim
    * bitmaps under memory pressure; a lookup may therefore find an entry whose bitmap is already
    * gone. ConcurrentHashMap allows access from several threads.
    */
   private static ConcurrentHashMap cache = new ConcurrentHashMap();

   public static void asyncCacheImage(final String url, final PicLoadListener listener) {
      // A null or empty URL fails at once on the calling thread and starts no task; the listener
      // may be null throughout.
      if(TextUtils.isEmpty(url)) {
         Logger.d("Image url is empty");
         if(listener != null) {
            listener.onError();
         }

      } else {
         (new AsyncTask() {
            protected Object doInBackground(Object... params) {
               Bitmap bitmap = null;

               Object result;
               // Any exception while loading leaves the result null, which onPostExecute reports
               // as an error.
               try {
                  bitmap = PicLoadManager.loadFromMemoryCache(url);
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  result = bitmap;
               }

               return result;
            }

            protected void onPostExecute(Object result) {
               super.onPostExecute(result);
               // The instanceof test also rejects null, so every failure path in the background
               // ends in onError.
               if(result != null && result instanceof Bitmap) {
                  Logger.d("Image cached: " + url);
                  if(listener != null) {
                     listener.onSuccess();
                  }
               } else {
                  Logger.e("Image can`t be load");
                  Logger.e("Url:" + url);
                  if(listener != null) {
                     listener.onError();
                  }
               }

            }

            protected void onPreExecute() {
               super.onPreExecute();
               Logger.d("Image cache: " + url);
            }
         }).execute(new Object[0]);
      }
   }

   /**
    * A null view makes setImageBitmap throw inside the catch below, so neither listener callback
    * fires in that case.
    */
   public static void asyncLoadImage(final String url, final ImageView view, final PicLoadListener listener) {
      if(TextUtils.isEmpty(url)) {
         Logger.d("Image url is empty");
         if(listener != null) {
            listener.onError();
         }

      } else {
         (new AsyncTask() {
            protected Object doInBackground(Object... params) {
               Bitmap bitmap = null;

               Object result;
               try {
                  bitmap = PicLoadManager.loadFromMemoryCache(url);
               } catch (Exception e) {
                  e.printStackTrace();
               } finally {
                  result = bitmap;
               }

               return result;
            }

            protected void onPostExecute(Object result) {
               super.onPostExecute(result);

               try {
                  if(result == null || !(result instanceof Bitmap)) {
                     if(listener != null) {
                        listener.onError();
                     }

                     Logger.e("Image can`t be load");
                     Logger.e("Url:" + url);
                     return;
                  }

                  // The view is touched here rather than in doInBackground because onPostExecute
                  // runs on the main thread.
                  view.setImageBitmap((Bitmap)result);
                  if(listener != null) {
                     listener.onSuccess();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  return;
               }

            }
         }).execute(new Object[0]);
      }
   }

   /**
    * Picks a power-of-two sample factor for a decode. For a 1000x800 image and a 200x200 request:
    * halves are 500 and 400; 500/1>200 and 400/1>200 give 2; then 400/2=200 is not above 200, so
    * the result is 2. An image already within the requested size gets 1.
    */
   private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if(height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;
         int halfWidth = width / 2;

         // Largest power of two that keeps both halved dimensions above the requested size
         while(halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
         }
      }

      return inSampleSize;
   }

   /**
    * Scales without filtering and recycles the source only when a new bitmap came back, because
    * createScaledBitmap can return the same object when the size already matches; callers must not
    * use the source afterwards.
    */
   private static Bitmap createScaleBitmap(Bitmap source, int width, int height, int unused) {
      Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, false);
      if(source != scaled) {
         source.recycle();
      }

      return scaled;
   }

   private static Bitmap decodeSampledBitmapFromFile(File file) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decodes the full pixel data at original resolution; no inSampleSize is set. BitmapFactory
      // returns null when the file cannot be decoded.
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
      return bitmap;
   }

   private static Bitmap file2Bitmap(File file) {
      Bitmap bitmap;
      // A null file, from a failed download, passes through as a null bitmap.
      if(file == null) {
         bitmap = null;
      } else {
         bitmap = decodeSampledBitmapFromFile(file);
      }

      return bitmap;
   }

   // Downloads the image into the cache directory, keyed by the MD5 of its URL
   private static File loadFromFileCache(String url) {
      // The same URL always maps to the same file name, which makes the directory a persistent
      // cache across calls.
      String fileName = MD5.toMD5(url);
      File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();
      File file = new File(cacheDir.toString(), fileName);
      File result;
      // An existing file is returned without checking its contents; loadFromMemoryCache deletes it
      // later if it does not decode.
      if(file.exists()) {
         result = file;
      } else {
         try {
            // An empty file is created before downloading; if that fails, null is returned and
            // nothing is fetched.
            file.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
            result = null;
            return result;
         }

         InputStream input = null;
         OutputStream output = null;
         try {
            input = (new URL(url)).openConnection().getInputStream();
            byte buffer[] = new byte[1024];
            output = new FileOutputStream(file);

            // Copies the response in 1024-byte chunks until read returns -1; the finally block
            // closes both streams again on every path, including exceptions.
            while(true) {
               int read = input.read(buffer);
               if(read == -1) {
                  output.close();
                  input.close();
                  break;
               }

               output.write(buffer, 0, read);
            }
         } catch (Exception e) {
            e.printStackTrace();
            // Drop the incomplete file so the next call downloads again
            file.delete();
            result = null;
            return result;
         } finally {
            closeQuietly(output);
            closeQuietly(input);
         }

         result = file;
         return result;
      }

      return result;
   }

   /**
    * Accepts null and only prints an IOException, so cleanup in a finally block cannot replace the
    * method's result.
    */
   private static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Blocks for disk and network I/O, so it must run off the main thread, where Android refuses
    * network access. Order: memory map, then file cache or download, then decode, then store.
    */
   static Bitmap loadFromMemoryCache(String url) {
      SoftReference reference = (SoftReference)cache.get(url);
      Bitmap bitmap = null;
      if(reference != null) {
         bitmap = (Bitmap)reference.get();
      }

      // Null both when the URL was never cached and when its soft reference was cleared.
      if(bitmap == null) {
         File file = loadFromFileCache(url);
         bitmap = file2Bitmap(file);
         if(bitmap != null) {
            // Only successful decodes are stored; a later load of the same URL replaces the entry.
            cache.put(url, new SoftReference(bitmap));
         } else if(file != null) {
            file.delete();
         }
      }

      return bitmap;
   }

   /**
    * Each asyncCacheImage or asyncLoadImage call reports at most one of these.
    */
   public interface PicLoadListener {
      void onError();

      void onSuccess();
   }
}
