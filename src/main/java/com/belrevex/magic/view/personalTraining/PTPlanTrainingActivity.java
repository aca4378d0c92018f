/*
 * Shows the diagrams of one Training, passed in the intent under "training", as swipeable pages,
 * with a dot indicator and the current diagram's name and HTML description. onCreate must load the
 * diagrams before building views, since initDiagramViews reads both diagrams and currentDiagram.
 * One ContentWebView is built per diagram up front and kept in webViews. The pager adapter only
 * attaches and detaches those views. Selecting a page rewrites the texts and moves the selected
 * dot. onDestroy blanks and destroys every web view.
 */
package com.belrevex.magic.view.personalTraining;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.component.web.ContentWebView;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.personalTraining.Diagram;
import com.belrevex.magic.entity.personalTraining.Training;
import com.tencent.plus.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PTPlanTrainingActivity extends Activity {
   private int currentIndex;
   private TextView nameView;
   private TextView contentView;
   private DiagramIndicator indicator;
   private ViewPager viewPager;
   private ViewGroup indicatorContainer;
   private Diagram currentDiagram;
   private ImageView[] indicatorDots;
   private List<Diagram> diagrams;

   private ImageButton backButton;

   private ArrayList<ContentWebView> webViews;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.pt_plan_training);
      // Must come before initDiagramViews, which reads the list and its first element.
      loadDiagrams();
      initTitleBar();
      initDiagramViews();
   }

   /**
    * Lets the anonymous back-button listener finish this activity.
    */
   private Activity host = this;

   private void loadDiagrams() {
      // Needs a Training extra with at least one diagram; an empty list makes get(0) throw
      // IndexOutOfBoundsException.
      Training training = (Training) getIntent().getSerializableExtra("training");
      diagrams = training.getDiagramList();
      currentDiagram = diagrams.get(0);
   }

   public void initTitleBar() {
      backButton = (ImageButton) findViewById(R.id.back);
      backButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            host.finish();
         }
      });
      TextView titleView = (TextView) findViewById(R.id.title);
      // Title and next button are hidden, so back is the only visible title-bar control.
      titleView.setVisibility(View.INVISIBLE);
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      nextButton.setVisibility(View.INVISIBLE);
   }

   private void initDiagramViews() {
      webViews = new ArrayList<ContentWebView>();

      viewPager = (ViewPager) findViewById(R.id.training_diagram_viewpager);
      viewPager.setFadingEdgeLength(0);
      int count = diagrams.size();
      int[] trainingIds = new int[count];
      // Both this array and the indicator's own array are sized to count, so index i names the
      // same diagram, web view, page and dot.
      indicatorDots = new ImageView[count];
      indicator = new DiagramIndicator(this);
      indicator.initDots(count);
      indicatorContainer = (ViewGroup) findViewById(R.id.training_diagram_indicator);
      for (int i = 0; i < count; i++) {
         String image = diagrams.get(i).getImage();
         // Keeps the text after the first slash: "img/a.png" gives "a.png", and a name with no
         // slash gives index -1 + 1 = 0, the whole string.
         int beginIndex = image.indexOf("/") + 1;
         String imageName = diagrams.get(i).getImage().substring(beginIndex);
         Log.i("PTPlanTrainingActivity.initImageCircleViews", i + "-->" + imageName);
         trainingIds[i] = diagrams.get(i).getId();
         ContentWebView webView = createWebView(imageName);
         webViews.add(webView);
         indicatorDots[i] = indicator.createDot(i);
         // Each dot is wrapped in a 20x20 container with 2-pixel side padding before it joins the
         // indicator row.
         indicatorContainer.addView(indicator.wrapView(indicatorDots[i], 20, 20));
      }
      indicator.setTrainingIds(trainingIds);
      viewPager.setAdapter(new DiagramPagerAdapter());
      viewPager.setOnPageChangeListener(new PageChangeListener());

      nameView = (TextView) findViewById(R.id.diagram_name);
      // The views start with the first diagram's text; later pages replace it in onPageSelected.
      nameView.setText(currentDiagram.getName());

      contentView = (TextView) findViewById(R.id.diagram_content);
      String desc = currentDiagram.getDescription();
      Logger2.logInfo("PTPlanTrainingActivity", "description = " + desc);
      contentView.setText(Html.fromHtml(desc));
   }

   private ContentWebView createWebView(String imageName) {
      ContentWebView webView = new ContentWebView(this);
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      // Integer arithmetic: if 250dp converts to 500 pixels, ratio is 50000 / 573 = 87, the
      // percent value passed to setInitialScale.
      int ratio = DensityUtil.dip2px(this, 250.0F) * 100 / 573;
      // 根据屏幕密度设置图片的初始缩放比例
      webView.setInitialScale(ratio);

      webView.setHorizontalFadingEdgeEnabled(false);
      webView.setVerticalFadingEdgeEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setVerticalScrollBarEnabled(false);

      // The relative img src resolves against baseUrl, so images come from the belrevex_data asset
      // folder.
      String htmlData = "<html><center><img src=\"" + imageName + "\"></center></html>";
      String baseUrl = "file:///android_asset/belrevex_data/";
      webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "utf-8", "");
      return webView;
   }

   /**
    * Pages are the prebuilt web views, so position i always maps to webViews.get(i).
    */
   private class DiagramPagerAdapter extends PagerAdapter {
      @Override
      public int getCount() {
         return diagrams.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // Identity comparison works because instantiateItem returns the page view itself as its
         // key.
         return view == object;
      }

      @Override
      public int getItemPosition(Object object) {
         return super.getItemPosition(object);
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         Log.i("PTPlanTrainingActivity", "destroyItem() run");
         // The view leaves the container but stays in webViews, so instantiateItem can re-add the
         // same view when the user swipes back.
         container.removeView(webViews.get(position));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         container.addView(webViews.get(position));
         return webViews.get(position);
      }
   }

   private class PageChangeListener implements ViewPager.OnPageChangeListener {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @SuppressLint("NewApi")
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         // refresh webView while the page is scrolling
         ContentWebView webView = webViews.get(position);
         // Scale factors are truncated to int: a scale of 1.0 gives 1, and the same value is
         // passed as both old and new position.
         int x = (int) webView.getScaleX();
         int y = (int) webView.getScaleY();
         webView.onScrollChanged(x, y, x, y);
      }

      @Override
      public void onPageSelected(int position) {
         // Saved here and passed to the indicator so both hold the selected page.
         currentIndex = position;
         indicator.setCurrentPage(currentIndex);
         nameView.setText(diagrams.get(position).getName());
         contentView.setText(Html.fromHtml(diagrams.get(position).getDescription()));
         // 更新指示点的选中状态
         for (int i = 0; i < indicatorDots.length; i++) {
            indicatorDots[i].setBackgroundResource(R.drawable.dot_default);
            if (position == i) {
               indicatorDots[position].setBackgroundResource(R.drawable.dot_selected);
            }
         }
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Log.i("PTPlanTrainingActivity", "onDestroy() run");
      // Each page is switched to a blank document, stopped, detached and then destroyed, so it
      // stops showing its diagram and releases its resources after the activity ends.
      for (int i = 0; i < webViews.size(); i++) {
         WebView webView = webViews.get(i);
         webView.loadUrl("about:blank");
         webView.stopLoading();
         if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
         }
         webView.destroy();
      }
   }
}
