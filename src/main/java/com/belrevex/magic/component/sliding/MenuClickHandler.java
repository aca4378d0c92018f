/*
 * Maps a side-menu row position to the screen it opens, checking the current ApplicationData to
 * choose between variants. Row 0 opens the plan list when no schedule is set and the plan detail
 * otherwise. Row 2 shows a visitor dialog for a missing or id-0 user. Rows 1 and 3 open fixed
 * screens, and any other position does nothing.
 */
package com.belrevex.magic.component.sliding;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.view.braceletAlarm.BraceletAlarmListActivityV2;
import com.belrevex.magic.view.guide.HelpActivity;
import com.belrevex.magic.view.home.TrendlineActivityV2;
import com.belrevex.magic.view.personalTraining.PTPlanDetailActivity;
import com.belrevex.magic.view.personalTraining.PTPlanListActivityV2;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.slidingmenu.lib.SlidingMenu;

public class MenuClickHandler {

	private SlidingMenu menu;
	private Activity activity;
	private Schedule schedule;

	public MenuClickHandler(Activity activity, SlidingMenu menu, Schedule schedule) {

		this.activity = activity;
		this.menu = menu;
		this.schedule = schedule;
	}

	public void onMenuItemClick(int position) {

		switch (position) {
		case 0:
			// The schedule is read again here rather than taken from the constructor, so a plan
			// set after the menu was built is seen.
			schedule = ApplicationData.getInstance().getSchedule();
			if (schedule == null) {
				Intent i = new Intent(activity, PTPlanListActivityV2.class);
				i.setFlags(0);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);

			} else {
				openActivity(PTPlanDetailActivity.class);
			}
			break;
		case 1:
			openActivity(TrendlineActivityV2.class);
			break;
		case 2:
			if (ApplicationData.getInstance().getUser() == null
					|| ApplicationData.getInstance().getUser().getId() == 0) {//游客
				Intent i = new Intent(activity,
						VisitorMessageDialogActivity.class);
				activity.startActivity(i);
			} else {
				openActivity(BraceletAlarmListActivityV2.class);
			}
			break;
		case 3:
			openActivity(HelpActivity.class);
			break;
		default:
			break;
		}


	}

	/**
	 * Starts the screen with the slide-up transition. Any exception is printed and swallowed, so
	 * the click simply has no effect.
	 */
	private void openActivity(Class<?> clazz) {
		try {
			Intent i = new Intent(activity, clazz);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
