/*
 * Presents six inflated help layouts in a ViewPager, using the shared SportPagerAdapter. Back and
 * next move between pages through currentPage, which the page listener keeps up to date. The last
 * page has an entrance button that opens BraceletDebugActivity. Pressing next on the last page
 * calls the application-wide exit and closes this screen.
 */
package com.belrevex.magic.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.personalSport.SportPagerAdapter;

import java.util.ArrayList;

/**
 * 手环调试帮助页
 * 
 */
public class BraceletDebugHelpActivity extends Activity implements View.OnClickListener{
    private ViewPager viewPager;
    private ImageButton closeButton;
    private Button nextButton;
    private ImageButton backButton;
    /**
     * Set only in HelpPageListener.onPageSelected; it starts at 0 for the first page.
     */
    private int currentPage;
    private ArrayList<View> pageViews;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);

        initViews();
    }
    
    /**
     * 初始化界面布局
     */
    private void initViews() {
    	closeButton = (ImageButton) findViewById(R.id.close);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        backButton = (ImageButton) findViewById(R.id.back);
        nextButton = (Button) findViewById(R.id.next);
        
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        
        // Must run before the adapter is created, because the adapter is given pageViews.
        createPages();
        
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new SportPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(new HelpPageListener());
    }
    
    /**
     * 创建帮助页内容
     */
    private void createPages() {
        // Inflated with no parent; the pager adapter attaches each page when it is shown.
        View help_01 = LayoutInflater.from(this).inflate(R.layout.help_01, null);
        View help_02 = LayoutInflater.from(this).inflate(R.layout.help_02, null);
        View help_03 = LayoutInflater.from(this).inflate(R.layout.help_03, null);
        View help_04 = LayoutInflater.from(this).inflate(R.layout.help_04, null);
        View help_05 = LayoutInflater.from(this).inflate(R.layout.help_05, null);
        View help_06 = LayoutInflater.from(this).inflate(R.layout.help_06, null);
        
        TextView detailTextView = (TextView) help_06.findViewById(R.id.detail);
        // Html.fromHtml renders the font tag, so the email address shows in orange.
        detailTextView.setText(Html.fromHtml("如果尝试多次依然无法解决问题，请将手机型号及问题发送至" +
				"邮箱：<font color='#fe7918'>support@app.example</font>"));
        // The sixth page's entrance button is sent to this activity's onClick as the R.id.entrance
        // case.
        help_06.findViewById(R.id.entrance).setOnClickListener(this);
        
        // The order of this array is the page order; the last element is the page holding the
        // entrance button.
        View[] helpPages = {help_01, help_02, help_03, help_04, help_05, help_06};
        pageViews = new ArrayList<View>();
        for (int i = 0; i < helpPages.length; i++) {
            pageViews.add(helpPages[i]);
        }
    }

	@Override
	public void onClick(View arg0) {
		// Built on every click but used only by the entrance case.
		Intent intent = new Intent();
		switch(arg0.getId()){
		case R.id.close:            //关闭
			finish();
			break;
			
		case R.id.back:             //上一页
			if(currentPage!=0) {
				viewPager.setCurrentItem(currentPage-1);
			}
		    break;
		    
		case R.id.next:             //下一页
			// Example with six pages: next moves forward at pages 0–4; at page 5 it calls
			// SysApplication's exit, finishes, and slides down.
			if(currentPage!=pageViews.size()-1) {
				viewPager.setCurrentItem(currentPage+1);
			} else {
				SysApplication.getInstance().exit();

				finish();
				overridePendingTransition(0, R.anim.activity_slide_out_down);
			}
			break;
			
		// The last help page's entrance button.
		case R.id.entrance:         //手环调试
			// Opens the debug walkthrough over this screen without finishing it.
			intent.setClass(BraceletDebugHelpActivity.this, BraceletDebugActivity.class);
			startActivity(intent);
			break;
		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first runs the close handler, which finishes, and then still passes the key to
			// super.
			closeButton.performClick();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
    }
	
    /**
     * 帮助页翻页监听
     */
    private class HelpPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Unlike the other guides, only the buttons change here; each page's text lives in its
			// own layout.
			currentPage = arg0;

			if (arg0 == pageViews.size() - 1) {
				// The last page shows "完成" (done), matching the exit branch of next.
				nextButton.setText("完成");
			} else {
				nextButton.setText("下一步");
			}

			if (arg0 == 0) {
				backButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setVisibility(View.VISIBLE);
			}
		}
    	
    }
}
