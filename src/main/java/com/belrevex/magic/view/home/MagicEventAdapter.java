/*
 * Builds one timeline row per MagicEvent. getView switches on the event type code (0–9) to inflate
 * a body layout and fill it from the event, from ApplicationData, from the execution and schedule
 * DAOs, or from bracelet daily data fetched by day index. It then appends a time caption for every
 * event except timelineTip. Bracelet sport and sleep bodies draw bar charts through makeSportGraph
 * and makeSleepGraph. Every click handler shares lastClickTime and currentTime, so one 800 ms
 * debounce window covers all rows and event types.
 */
package com.belrevex.magic.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.StickEntity;
import cn.limc.androidcharts.view.StickChart;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.ExcutionDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.entity.braceletdata.Stick;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.ImageUtilities;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.util.Utils;
import com.belrevex.magic.view.personalSport.PersonalSportResultActivityV2;
import com.belrevex.magic.view.personalTraining.PTPlanDetailActivity;
import com.belrevex.magic.view.personalTraining.PTPlanResultActivity;
import com.belrevex.magic.view.sleep.BraceletDataListActivity;
import com.belrevex.magic.view.sleep.SleepGraphActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MagicEventAdapter extends BaseAdapter {

	private static final String TAG = "MagicEventAdapter";
	
	/**
	 * Used for inflating views and starting activities; the handlers for codes 4, 6, 8 and 9 cast
	 * it to Activity for the transition call, so it must be an Activity.
	 */
	private Context context;

	/**
	 * Held by reference, so getCount and getItem read whatever the list holds when the ListView
	 * asks.
	 */
	private List<MagicEvent> magicEvents;
	
	/**
	 * Time of the last click that was let through, shared by all rows; it starts at 0, so the
	 * first click always passes.
	 */
	private long lastClickTime;
	
	/**
	 * Scratch field that each click handler overwrites with the current clock before comparing it
	 * against lastClickTime.
	 */
	private long currentTime;

	public MagicEventAdapter(Context context, List<MagicEvent> magicEvents) {
		this.context = context;
		this.magicEvents = magicEvents;
	}

	@Override
	public int getCount() {
		return magicEvents.size();
	}

	@Override
	public Object getItem(int position) {
		return magicEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MagicEvent magicEvent = magicEvents.get(position);
		final User user = ApplicationData.getInstance().getUser();
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call and convertView is never reused, so each getView
		// rebuilds the views and their listeners.
		convertView = inflater.inflate(R.layout.feed_activity2_item_v2, null);
		ImageView postType = (ImageView) convertView.findViewById(R.id.feed_post_type);
		LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.feed_post_body);
		
		View contentPart = null;
		// Codes 0–3 share one text body, 4 is a personal sport map, 5 is a moment, 6 and 7 are
		// text records, and 8 and 9 are bracelet sport and sleep charts.
		switch (magicEvent.getEventType().code()) {

		case 0:	// personal training
		case 1:
		case 2:
		case 3:
		{
			postType.setImageResource(R.drawable.feed_icon_location);
			contentPart = LayoutInflater.from(context).inflate(
					R.layout.feed_moment_private_partial, null);
			TextView text = (TextView) contentPart.findViewById(R.id.feed_private);
			text.setText(magicEvent.getContent());
			TextView textForDeatl = (TextView) contentPart.findViewById(R.id.feed_show_detail);
			// For privateteach4 the detail hint is hidden; the click listener still gets attached
			// but matches none of its branches.
			if (magicEvent.getEventType().equals(MagicEventType.privateteach4)) {//放弃课程
				textForDeatl.setVisibility(View.GONE);
			}
			// 解决快速点击
			contentPart.setOnClickListener(new OnClickListener() {
				private Intent intent;
				@Override
				public void onClick(View v) {
					// Debounce: with an accepted click at 1000 ms, a click at 1500 is dropped (500
					// < 800) and a click at 1800 passes.
					currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) >= 800L) {
						lastClickTime = currentTime;
						
						//开始新课程
						if (magicEvent.getEventType().equals(MagicEventType.privateteach1)) {
							// A privateteach1 event opens the plan detail screen only when
							// ApplicationData already holds a schedule.
							if (ApplicationData.getInstance().getSchedule() == null) {
								return;
							}
							intent = new Intent(context, PTPlanDetailActivity.class);
							context.startActivity(intent);
						//课程结果
						} else if (magicEvent.getEventType().equals(MagicEventType.privateteach2)
								|| magicEvent.getEventType().equals(MagicEventType.privateteach3)) {
							
				    		// The event's bus id is used as the execution id for every DAO lookup
				    		// that follows.
				    		int executionId = magicEvent.getBusId();
				    		Excution execution = ExcutionDao.getInstance().getExcutionById(executionId);
				    		if (execution == null) {
				    			Log.e(TAG, "私教日志数据丢失！");
				    			return;
				    		}
				    		int scheduleId = ExcutionDao.getInstance().getScheduleId(executionId);
				    		Log.i(TAG, "scheduleId = " + scheduleId);

				    		//执行课的schdule_index,在第几天
				    		int scheduleIndex = -1;
				    		List<Excution> execs = ExcutionDao.getInstance().queryExcutionsBySchedule(scheduleId);
				    		for(int i = 0; i < execs.size(); i++) {
				    			Log.i(TAG, "executionId = " + executionId);
				    			Log.i(TAG, "executionId in DB = " + execs.get(i).getId());
				    			if (executionId == execs.get(i).getId()) {
				    				scheduleIndex = i;
				    				break;
				    			}
				    		}

				    		String programmeId = ScheduleRepository.getInstance().getProgrammeIdById(scheduleId);
				    		Programme programme = null;
				    		// A linear scan where the last programme whose id matches wins.
				    		for (Programme p : ApplicationData.getInstance().getProgrammes()) {
				    			if (p.getId().equals(programmeId)) programme = p;
				    		}
				    		List<TrainingDay> trainingDayList = programme.getTrainingDayList();
				    		
				    		// The completed-day count is index + 1 over the programme's day count;
				    		// for example, index 2 of 10 days calls myPercent(3, 10).
				    		String percent = Utils.myPercent(scheduleIndex + 1, trainingDayList.size());
				    		TrainingDay trainingDay = trainingDayList.get(scheduleIndex);
				    		
				    		int seconds = execution.getUsedMinutes();
				    		
				    		// The value is split into h/m/s; for example, 3725 gives hour 1,
				    		// minute (3725 − 3600) / 60 = 2, and second 3725 % 60 = 5.
				    		int hour = seconds / 3600;
				    		int minute = (seconds - hour * 3600) / 60;
				    		int second = seconds % 60;
				    		
							// The split time, the percent string and the serializable TrainingDay
							// go to the result screen as bundle extras under these keys.
							intent = new Intent(context, PTPlanResultActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("hour", hour);
							bundle.putInt("minute", minute);
							bundle.putInt("second", second);
							bundle.putString("percent", percent);
							bundle.putSerializable("trainingDay", trainingDay);
							bundle.putString("percent", percent);
							bundle.putSerializable("trainingDay", trainingDay);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				}
			});
			break;
		}	
		case 4:		//personal-sport
		{
			postType.setImageResource(R.drawable.timeline_icon_ps);
			
			// Declared final so the map click handler can pass it on as an extra.
			final PersonalSport personalSport = magicEvent.getPersonalSport();
			
			
			contentPart = LayoutInflater.from(context).inflate(R.layout.feed_moment_map, null);
			
			// The snapshot path is built from the user id and the event time, e.g.
			// BASE_DATA_DIR/magic_42_1400000000000.png, so it needs a non-null user in
			// ApplicationData.
			String imageSrc = Constant.BASE_DATA_DIR + "/" + "magic_" + user.getId()
					+ "_" + magicEvent.getTime() + ".png";
			Logger2.logInfo(TAG, "imageSrc = " + imageSrc);

			ImageView mapView = (ImageView)contentPart.findViewById(R.id.map_view);
			mapView.setBackgroundDrawable(ImageUtilities.getCachedCover(imageSrc, null));
			mapView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) >= 800L) {
						lastClickTime = currentTime;
						
						Intent intent = new Intent(context, PersonalSportResultActivityV2.class);
						intent.putExtra("personalSport", personalSport);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.activity_slide_in_up,
								R.anim.activity_standby);
					}
				}
			});
			
			TextView time = (TextView) contentPart.findViewById(R.id.time);
			// The time comes from a second count through TimeUtil, and the speed is printed with
			// two decimals, e.g. 8.5 becomes "8.50", followed by the unit text.
			time.setText("  " + TimeUtil.formatBySecondCount(personalSport.getTimeCount()));
			TextView speed = (TextView) contentPart.findViewById(R.id.speed);
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			speed.setText("  " + decimalFormat.format(personalSport.getSpeed()) + "公里/小时");
			
			break;
		}	
		case 5:		//moment
		{
			// The moment body shows the content plus the step and calorie totals from the event's
			// measure, with no click handling.
			postType.setImageResource(R.drawable.timeline_icon_location);
			contentPart = LayoutInflater.from(context).inflate(R.layout.feed_moment_v2, null);
			TextView content = (TextView) contentPart.findViewById(R.id.feed_content);
			TextView step = (TextView) contentPart.findViewById(R.id.feed_step);
			TextView calories = (TextView) contentPart.findViewById(R.id.comment_button_text);
			content.setText(magicEvent.getContent());
			step.setText("累计" + magicEvent.getMeasure().getSteps() + "步");
			calories.setText(magicEvent.getMeasure().getCalories() + "卡路里");
			break;
		}	
		case 6:
			// Code 6 shows only the content text; a click opens the bracelet data list with the
			// slide-up transition.
			postType.setImageResource(R.drawable.timeline_icon_record);
			contentPart = LayoutInflater.from(context).inflate(
					R.layout.feed_moment_private_partial, null);
			TextView text = (TextView) contentPart.findViewById(R.id.feed_private);
			text.setText(magicEvent.getContent());
			contentPart.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) >= 800L) {
						lastClickTime = currentTime;
						
						Intent intent = new Intent(context, BraceletDataListActivity.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.activity_slide_in_up,
								R.anim.activity_standby);
					}
				}
			});
			break;

		// Code 7 is static: it shows the content, hides the detail hint and attaches no listener.
		case 7:
		{
			postType.setImageResource(R.drawable.timeline_icon_record);
			contentPart = LayoutInflater.from(context).inflate(
					R.layout.feed_moment_private_partial, null);
			TextView text2 = (TextView) contentPart.findViewById(R.id.feed_private);
			TextView detailText = (TextView) contentPart.findViewById(R.id.feed_show_detail);
			text2.setText(magicEvent.getContent());
			detailText.setVisibility(View.GONE);
			break;
		}
		case 8:		//bracelet-sportstep
		{
			postType.setImageResource(R.drawable.timeline_icon_ps);
			contentPart = LayoutInflater.from(context).inflate(R.layout.feed_moment_bracelet, null);
			// The day's bracelet data is looked up by the event's day index; it is final because
			// the click handler reuses it for the progress extra.
			final BRDailyData brDailyData = SyncMediator.getDailyData(magicEvent.getDayIndex());
			TextView step = (TextView) contentPart.findViewById(R.id.step);
			TextView calories = (TextView) contentPart.findViewById(R.id.calories);
			step.setText(brDailyData.stepCount + "");
			calories.setText(brDailyData.caloriesCount + "");
			StickChart stickChart = (StickChart)contentPart.findViewById(R.id.stickchart);
			makeSportGraph(stickChart, brDailyData);
			
			contentPart.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) >= 800L) {
						lastClickTime = currentTime;
						// The progress percent is computed at click time from the event date and
						// the day's data, and the date is sent as a formatted string under
						// currentTime.
						Intent intent = new Intent(context, SportGraphActivityV2.class);
						intent.addFlags(SportGraphActivityV2.FROM_BRACELET);
						intent.putExtra("sportType", 1);
				        intent.putExtra("progress",
				        		SportService.getBrDataTargetPercent(context, new Date(magicEvent.getTime()), brDailyData)
				        );
				        intent.putExtra("currentTime", TimeUtil.formatData(TimeUtil.getDateByDay(magicEvent.getDayIndex())));
				        context.startActivity(intent);
				        ((Activity) context).overridePendingTransition(
				                R.anim.activity_slide_in_up,
				                R.anim.activity_standby);
					}
				}
			});
			break;
		}
		case 9:		//bracelet-sleepgraph
		{
			postType.setImageResource(R.drawable.timeline_bracelet_icon_deep);
			contentPart = LayoutInflater.from(context).inflate(R.layout.feed_moment_bracelet_sleep, null);
			// The sleep total is split into hour and minute text by TimeUtil, and the same day
			// data drives the sleep chart.
			BRDailyData brDailyData = SyncMediator.getDailyData(magicEvent.getDayIndex());
			TextView sleepTimeHour = (TextView) contentPart.findViewById(R.id.hour);
			TextView sleepTimeMinute = (TextView) contentPart.findViewById(R.id.minute);
			sleepTimeHour.setText(TimeUtil.getHour(brDailyData.sleepTimeCount) + "");
			sleepTimeMinute.setText(TimeUtil.getMinute(brDailyData.sleepTimeCount) + "");

			StickChart stickChart = (StickChart)contentPart.findViewById(R.id.stickchart);
			makeSleepGraph(stickChart, brDailyData);
			contentPart.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTime = System.currentTimeMillis();
					if ((currentTime - lastClickTime) >= 800L) {
						lastClickTime = currentTime;
						Intent intent = new Intent(context, SleepGraphActivity.class);
				        // Unlike code 8, this passes the getDateByDay result itself rather than a
				        // formatted string.
				        intent.putExtra("currentTime", TimeUtil.getDateByDay(magicEvent.getDayIndex()));
				        context.startActivity(intent);
				        ((Activity) context).overridePendingTransition(
				                R.anim.activity_slide_in_up,
				                R.anim.activity_standby);
					}
				}
			});
			break;
		}	
			
		}
		// The body always goes in first, so the time caption added next appears below it.
		contentLayout.addView(contentPart);
		
		// Every event except timelineTip gets a grey caption from getTimeDisplay, with padding
		// given in pixels.
		if(!magicEvent.getEventType().equals(MagicEventType.timelineTip)){
			TextView textTime = new TextView(context);
			textTime.setTextSize(13);
			textTime.setTextColor(Color.parseColor("#767676"));
			textTime.setPadding(15, 0, 10, 10);
			textTime.setText(getTimeDisplay(magicEvent.getTime()));
			contentLayout.addView(textTime);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView postType;
		LinearLayout contentLayout;
	}
	
	/**
	 * Turns the day's sleep sticks into chart entities, styles the chart, then picks fill colours
	 * from which high values (2400, 1600, 800) appear. When there are no sticks, nine zero-height
	 * placeholders labelled 22:00 to 06:00 are drawn.
	 */
	private void makeSleepGraph(StickChart mStickChart, BRDailyData brDailyData) {
		List<StickEntity> userEntitys = new ArrayList<StickEntity>();
		List<Stick> stickList = brDailyData.getSleepStickList();
		Logger2.logInfo(TAG, "stickList.size() = " + stickList.size());
		if (stickList.size() != 0) {
			for (int i = 0; i < stickList.size(); i++) {
				Stick stick = stickList.get(i);
				double high = stick.getHigh();
				double low = stick.getLow();
				String text = stick.getDate();
				Logger2.logInfo(TAG, "high = " + high + ", low = " + low + ", date = " + text);
				// The last stick is relabelled with the wake-up time, formatted from its minutes
				// field, instead of its own date text.
				if (i == (stickList.size() - 1)) {
					text = TimeUtil.formatTimeTextByMinute(brDailyData.wakeUpTime.getMinutes());
				}
				userEntitys.add(new StickEntity(high, low, text));
			}
		} else {
			List<StickEntity> userEntitys2 = new ArrayList<StickEntity>();
			userEntitys2.add(new StickEntity(0, 0, "22" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "23" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "00" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "01" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "02" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "03" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "04" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "05" + ":00"));
			userEntitys2.add(new StickEntity(0, 0, "06" + ":00"));
			userEntitys.addAll(userEntitys2);
		}
		
		mStickChart.setStickWidthRate(1.0f);
		mStickChart.setAxisXColor(0xffcccccc);
		mStickChart.setAxisYColor(0xffcccccc);
		mStickChart.setLatitudeColor(Color.GRAY);
		mStickChart.setLongitudeColor(Color.GRAY);
		mStickChart.setBorderColor(0xffcccccc);
		mStickChart.setLongitudeFontColor(Color.WHITE);
		mStickChart.setLatitudeFontColor(Color.WHITE);
		mStickChart.setStickFillColor(Color.parseColor("#087bc4"));
		mStickChart.setAxisMarginTop(-50);
		mStickChart.setAxisMarginRight(1f);
		mStickChart.setAxisMarginBottom(-15);
		int mycolors[] = { Color.parseColor("#087bc4"),
				Color.parseColor("#30c3f9"),
				};
		mStickChart.setStickFillColors(mycolors);
		// The stick capacity equals the entity count, so every stick fits: nine for the
		// placeholder case.
		mStickChart.setMaxSticksNum(userEntitys.size());
		mStickChart.setLatitudeNum(2);
		mStickChart.setLongitudeNum(1);
		mStickChart.setMaxValue(2000);
		mStickChart.setMinValue(0);
		mStickChart.setDisplayAxisXTitle(false);
		mStickChart.setDisplayAxisYTitle(false);
		mStickChart.setDisplayLatitude(false);
		mStickChart.setDisplayLongitude(false);
		mStickChart.setDisplayBorder(false);
		mStickChart.setDisplayCrossYOnTouch(false);
		mStickChart.setDisplayCrossXOnTouch(false);
		mStickChart.setBackgroundColor(Color.alpha(0));
		mStickChart.setStickData(userEntitys);
		
		boolean hasDeep = false;
		boolean hasShallow = false;
		boolean hasClear = false;
		for (int i = 0; i < userEntitys.size(); i++) {
			if (userEntitys.get(i).getHigh() == 2400) {
				hasDeep = true;
			} else if (userEntitys.get(i).getHigh() == 1600) {
				hasShallow = true;
			} else if (userEntitys.get(i).getHigh() == 800) {
				hasClear = true;
			}
		}
		// This overrides the 2000 set earlier, so the final scale runs from 0 to 2400.
		mStickChart.setMaxValue(2400);
		// The colour list follows which levels are present; for example, only 1600 and 800 give
		// two colours starting with #30c3f9. If no stick has any of the three highs, as with the
		// placeholders, the two-colour array set above stays.
		if (hasDeep && hasShallow && hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#087bc4"));// 深度
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#087bc4"), Color.parseColor("#30c3f9"),
					Color.parseColor("#FFAD30"), });// 深度，浅度，清醒
		} else if (hasDeep && hasShallow && !hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#087bc4"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#087bc4"), Color.parseColor("#30c3f9"),
					Color.parseColor("#FFAD30"), });
		} else if (hasDeep && !hasShallow && hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#087bc4"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#087bc4"), Color.parseColor("#FFAD30"), });
		} else if (!hasDeep && hasShallow && hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#30c3f9"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#30c3f9"), Color.parseColor("#FFAD30"), });
		} else if (hasDeep && !hasShallow && !hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#087bc4"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#087bc4"), });
		} else if (!hasDeep && hasShallow && !hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#30c3f9"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#30c3f9"), });
		} else if (!hasDeep && !hasShallow && hasClear) {
			mStickChart.setStickFillColor(Color.parseColor("#FFAD30"));
			mStickChart.setStickFillColors(new int[] {
					Color.parseColor("#FFAD30"), });
		}
	}
	
	/**
	 * Draws 24 hourly bars: each bar's high is that hour's step count (0 when the hour has no
	 * data), its low is the hour index and its label is zero-padded. For example, 350 steps at
	 * hour 7 give StickEntity(350, 7, "07:00"). The scale is capped at 5000.
	 */
	private void makeSportGraph(StickChart mStickChart,
			BRDailyData brDailyData) {
		List<StickEntity> entityList = new ArrayList<StickEntity>();
		List<StickEntity> userEntitys = new ArrayList<StickEntity>();
		for (int date = 0; date < 24; date++) {
			BRSportData sportData = brDailyData
					.getSportDataByTimeIndex(date);
			int count = 0;
			if (sportData != null) {
				count = sportData.stepCount;
			}
			userEntitys.add(new StickEntity(count, date, (date < 10 ? "0"
					: "") + date + ":00"));
		}
		for (int i = 0; i < userEntitys.size(); i++) {
			entityList.add(userEntitys.get(i));
		}

		mStickChart.setStickWidthRate(0.4f);
		mStickChart.setAxisXColor(0xffcccccc);
		mStickChart.setAxisYColor(0xffcccccc);
		mStickChart.setLatitudeColor(Color.GRAY);
		mStickChart.setLongitudeColor(Color.GRAY);
		mStickChart.setBorderColor(0xffcccccc);
		mStickChart.setLongitudeFontColor(Color.WHITE);
		mStickChart.setLatitudeFontColor(Color.WHITE);
		mStickChart.setStickFillColor(Color.rgb(107, 154, 9));
		mStickChart.setAxisMarginTop(-50);
		mStickChart.setAxisMarginRight(1f);
		mStickChart.setAxisMarginBottom(-15);
		int mycolors[] = { Color.parseColor("#0d5a86"),
				Color.parseColor("#3ca1b3"), Color.parseColor("#2ce0eb"), };
		mStickChart.setStickFillColors(mycolors);
		mStickChart.setMaxSticksNum(24);
		mStickChart.setLatitudeNum(2);
		mStickChart.setLongitudeNum(1);
		mStickChart.setMaxValue(5000);
		mStickChart.setMinValue(0);
		mStickChart.setDisplayAxisXTitle(false);
		mStickChart.setDisplayAxisYTitle(false);
		mStickChart.setDisplayLatitude(false);
		mStickChart.setDisplayLongitude(false);
		mStickChart.setDisplayBorder(false);
		mStickChart.setDisplayCrossYOnTouch(false);
		mStickChart.setDisplayCrossXOnTouch(false);
		mStickChart.setBackgroundColor(Color.alpha(0));
		mStickChart.setStickData(entityList);
	}
	
	/**
	 * A time from today shows only hours and minutes; yesterday and the day before get a fixed
	 * prefix before that; anything older shows the full date and time.
	 */
	private String getTimeDisplay(long time) {
		Date today = new Date();
		Date otherDay = new Date(time);
		if (TimeUtil.isSameDate(today, otherDay)) {
			return TimeUtil.formatDataHM(otherDay);
		} else if (TimeUtil.isYesterday(today, otherDay)) {
			return "昨天" + TimeUtil.formatDataHM(otherDay);
		} else if (TimeUtil.isTheDayBeforeYesterday(today, otherDay)) {
			return "前天" + TimeUtil.formatDataHM(otherDay);
		} else {
			return TimeUtil.formatDateYMDHM(otherDay);
		}
	}
}
