/*
 * Static Android helpers. They provide a shared thread pool sized from the processor count and
 * version-dependent color and background calls. They also read resource pixel sizes and color
 * arrays, and one pixel-size variant scales sizes down on screens denser than a given dpi.
 */
package com.fenravio.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Android {
   private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
   private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
   private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
   private static final ThreadFactory sThreadFactory = new ThreadFactory() {
      private final AtomicInteger mCount = new AtomicInteger(1);

      @Override
      public Thread newThread(@NonNull Runnable r) {
         // The counter starts at 1, so threads are named #1, #2 and onward in creation order.
         return new Thread(r, "FenravioAsyncTask #" + mCount.getAndIncrement());
      }
   };
   private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(1024);
   /**
    * With 4 processors, 5 core threads run. Extra threads, up to 9, start only once the 1024-slot
    * queue is full. Idle extras end after one second, and tasks arriving when both are full are
    * rejected by the default handler.
    */
   public static final Executor FENRAVIO_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

   @ColorInt
   public static int getColor(@NonNull Context context, @ColorRes int colorRes) {
      // From API 23 the color is resolved against the context's theme. Older versions use the
      // theme-less call.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         return context.getResources().getColor(colorRes, context.getTheme());
      } else {
         return context.getResources().getColor(colorRes);
      }
   }


   public static void setBackground(View view, Drawable drawable) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         view.setBackground(drawable);
      } else {
         view.setBackgroundDrawable(drawable);
      }

   }

   public static int pixelSize(Context context, @DimenRes int dimension) {
      return context.getResources().getDimensionPixelSize(dimension);
   }

   public static int pixelSize(Context context, @DimenRes int dimension, int maxDpi) {
      int size = pixelSize(context, dimension);
      float devDpi = averageDeviceDpi(context);
      if(devDpi > maxDpi) {
         // Example: a 96-pixel size on a 480 dpi screen with maxDpi 320 becomes 96*320/480 = 64,
         // computed in float and truncated.
         size = (int)((float)size * maxDpi / devDpi);
      }

      return size;
   }

   public static int[] listOfColors(Context context, @ArrayRes int arrayId) {
      TypedArray array = context.getResources().obtainTypedArray(arrayId);

      try {
         int[] colors = new int[array.length()];

         for(int i = 0; i < colors.length; i++) {
            // Entries with no value yield 0.
            colors[i] = array.getColor(i, 0);
         }

         return colors;
      } finally {
         // Recycling in finally releases the typed array even if reading a color throws.
         array.recycle();
      }
   }

   public static float averageDeviceDpi(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Mean of the horizontal and vertical physical densities.
      return (metrics.xdpi + metrics.ydpi) / 2.0F;
   }
}
