/*
 * Builds a left-side sliding menu for an activity and fills its header with the current user's
 * nickname and portrait. buildMenu configures the menu, attaches it to the activity and connects a
 * MenuAdapter to a MenuClickHandler; bindView then finds the header views and sets their click
 * targets. Each header click uses the activity stored in currentActivity, which is the last one a
 * menu was built for. refreshUser reuses the views found by bindView, so it must run after
 * createMenu.
 */
package com.belrevex.magic.component.sliding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.service.TCNetWorkManage;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;
import com.belrevex.magic.view.settings.SettingsActivityV2;
import com.belrevex.magic.view.settings.SettingsProfileActivityV2;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingMenuManager {

	private Activity currentActivity;

	public SlidingMenu createMenu(Activity activity, int type) {

		return buildMenu(activity, type);
	}

	private SlidingMenu buildMenu(Activity activity, int type) {

		// Every header click listener navigates from this activity.
		currentActivity = activity;//保存当前Activity，供Activity跳转用
		// configure the SlidingMenu
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);

		// The menu opens by dragging from the screen edge only.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		menu.setShadowWidthRes(R.dimen.shadow_width);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// A scale of 0 keeps the menu still while the content slides over it.
		menu.setBehindScrollScale(0.0f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		MenuAdapter adapter = new MenuAdapter(activity, type);
		MenuClickHandler clickHandler = new MenuClickHandler(activity, menu,
				ApplicationData.getInstance().getSchedule());
		adapter.setClickHandler(clickHandler);

		View view = inflateMenuView(activity);
		// Header views are bound before setMenu, so the menu appears already filled.
		bindView(view, menu);

		ListView menuList = (ListView) view.findViewById(R.id.menuList);
		menuList.setAdapter(adapter);
	
		menu.setMenu(view);
		return menu;
	}

	public void bindView(View view,final SlidingMenu menu) {

		nicknameView = (TextView) view.findViewById(R.id.head_nickname);
		User user = ApplicationData.getInstance().getUser();

		// With no user, the placeholder nickname is shown and the email becomes a single space.
		nickname = user == null ? "未登录" : user.getNickname();
		email=user==null ? " " :user.getEmail();
		String HtmlContent=String.format("<font >%s</font><br/><font >%s</font>", nickname,email==null ? " " : email);
		CharSequence result=Html.fromHtml(HtmlContent);
		nicknameView.setText(nickname);
		
		headImage = (ImageView) view.findViewById(R.id.head_img);
		if(user!=null){
			if(user.getPortrait() !=null){			
				// The portrait download starts only for a user whose portrait is non-null; the
				// handler adds nothing beyond the default message handling.
				TCNetWorkManage.getInstance().executeDownImage(user.getPortrait(), headImage, new Handler(){
					@Override
					public void handleMessage(Message msg) {	
						super.handleMessage(msg);
					}
				});			
			}
		}

		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// A missing or id-0 user gets the visitor dialog instead of the profile screen.
				if (ApplicationData.getInstance().getUser() == null || ApplicationData.getInstance().getUser().getId() == 0) {//游客
					i.setClass(currentActivity,
							VisitorMessageDialogActivity.class);
					currentActivity.startActivity(i);
					
				} else {
					// When the profile screen is already showing, the click just toggles the menu
					// instead of opening another copy of it.
					if (currentActivity instanceof SettingsProfileActivityV2) {
						menu.toggle();
					} else {
						Intent intent = new Intent(currentActivity, SettingsProfileActivityV2.class);
						currentActivity.startActivity(intent);
						currentActivity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
					}
				}

			}
		});

		buyingGuideButton = (ImageButton) view.findViewById(R.id.sliding_buyingguide_button);
		buyingGuideButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				
				i.setClass(currentActivity, BuyingGuideActivityV2.class);
				currentActivity.startActivity(i);
				currentActivity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
			}
		});
		
		settingsButton = (ImageButton) view.findViewById(R.id.sliding_settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity, SettingsActivityV2.class);
				currentActivity.startActivity(intent);
				
				currentActivity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
			}
		});

	}
	
	private View inflateMenuView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sliding_menu_scroll_view_v2, null);
		return view;
	}
	
	private ImageView headImage;

	private TextView nicknameView;
	private String nickname, email;
	
	private ImageButton buyingGuideButton;
	private ImageButton settingsButton;
	
	/**
	 * Updates the nickname and restarts the portrait download. With no user, the placeholder name
	 * is shown but the old image stays.
	 */
	public void refreshUser(){
		User user = ApplicationData.getInstance()
				.getUser();
		nickname = user == null ? "未登录" : user.getNickname();
		nicknameView.setText(nickname);
		if(user!=null){
			if(user.getPortrait() !=null){			
				TCNetWorkManage.getInstance().executeDownImage(user.getPortrait(), headImage, new Handler(){
					@Override
					public void handleMessage(Message msg) {		
						super.handleMessage(msg);
					}
				});			
			}
		}
	}

}
