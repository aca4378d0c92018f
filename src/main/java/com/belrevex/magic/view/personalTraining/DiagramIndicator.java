/*
 * Builds the small views behind a diagram pager: image items decoded from the belrevex_data asset
 * folder, and a row of indicator dots. initDots must run before createDot, because createDot
 * stores each new dot in the array it sizes, at the given index. Dot 0 starts with the selected
 * drawable and every other dot with the default one. wrapView puts a dot in its own padded
 * LinearLayout so dots sit side by side. The current page and training ids are only stored here;
 * the pager's owner keeps them current.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.happyrun.R;

import java.io.InputStream;
import java.util.ArrayList;

public class DiagramIndicator {
   private static final String TAG = null;
   private int[] trainingIds;
   /**
    * Every ImageView made by createImageItem is appended here, in call order.
    */
   private ArrayList<ImageView> dotViews = null;
   private Activity activity = null;
   /**
    * Sized by initDots; createDot writes by index, so the size must exceed every index passed to
    * it.
    */
   private ImageView[] dots = null;
   private ImageView currentDot = null;
   private int currentPage = 0;
   private int lastIndex = 0;

   public DiagramIndicator(Activity activity) {
      this.activity = activity;
      dotViews = new ArrayList<ImageView>();
   };

   public View createImageItem(String path, final int index) {
      LinearLayout layout = new LinearLayout(this.activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      ImageView imageView = new ImageView(this.activity);

      // Paths are relative to the asset folder, so "a.png" opens "belrevex_data/a.png".
      String filename = "belrevex_data/" + path;
      InputStream is = null;
      try {
         is = this.activity.getAssets().open(filename);
         Bitmap bitmap = BitmapFactory.decodeStream(is);
         imageView.setImageBitmap(bitmap);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Closing in finally frees the asset stream whether or not decoding succeeded.
         if (is != null) {
            try {
               is.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      // The listener has an empty onClick, so tapping an image does nothing.
      imageView.setOnClickListener(new NoOpClickListener());
      layout.addView(imageView, params);
      dotViews.add(imageView);
      return layout;
   }

   public View wrapView(View dotView, int with, int height) {
      LinearLayout layout = new LinearLayout(this.activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, height, 1.0F);
      // Two pixels of padding on the left and right keep neighbouring dots apart.
      layout.setPadding(2, 0, 2, 0);
      layout.addView(dotView, params);
      return layout;
   }

   public void initDots(int size) {
      dots = new ImageView[size];
   }

   public ImageView createDot(final int index) {
      // currentDot always ends up as the most recently created dot.
      currentDot = new ImageView(this.activity);
      currentDot.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
      currentDot.setScaleType(ImageView.ScaleType.FIT_XY);
      dots[index] = currentDot;
      // Only the first dot starts selected, matching the pager's first page.
      if (index == 0) {
         dots[index].setBackgroundResource(R.drawable.dot_selected);
      } else {
         dots[index].setBackgroundResource(R.drawable.dot_default);
      }
      return dots[index];
   }

   private class NoOpClickListener implements View.OnClickListener {
      @Override
      public void onClick(View arg0) {
      }
   }

   public void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
   }

   public void setTrainingIds(int[] trainingIds) {
      this.trainingIds = trainingIds;
   }

}
