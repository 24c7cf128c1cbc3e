/*
 * Image view whose width can follow its measured height through a ratio. Once a nonzero ratio is
 * set, each measure pass sets the width to height times the ratio. Setting a bitmap, or any
 * drawable that is not a GradientDrawable, resets the ratio so those images measure normally.
 */
package com.fenravio.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DynamicWidthImageView extends AppCompatImageView {
   /**
    * Zero means no ratio, leaving the measured size untouched.
    */
   private float ratio = 0.0F;

   public DynamicWidthImageView(Context context) {
      super(context);
   }

   public DynamicWidthImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setRatio(float ratio) {
      this.ratio = ratio;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (ratio != 0.0F) {
         int height = getMeasuredHeight();
         // Example: height 100 with ratio 1.5 gives width 150, and the int cast drops any
         // fraction.
         setMeasuredDimension((int)(height * ratio), height);
      }
   }

   @Override
   public void setImageDrawable(Drawable drawable) {
      if (!(drawable instanceof GradientDrawable)) {
         ratio = 0.0F;
      }

      super.setImageDrawable(drawable);
   }

   @Override
   public void setImageBitmap(Bitmap bm) {
      ratio = 0.0F;
      super.setImageBitmap(bm);
   }
}
