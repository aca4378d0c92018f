/*
 * Draws each day map built by BraceletDataListActivity as a list row showing the date, step count,
 * and sleep hours and minutes. Row views are reused through a ViewHolder kept in the view tag.
 * Tapping the step area opens SportGraphActivityV2 with that day's steps as a percentage of the
 * default step goal. Tapping the sleep area opens SleepGraphActivity with the day's Date. Both
 * click handlers share one timestamp field, so a tap within 800 ms of the last accepted tap
 * anywhere in the list is ignored.
 */
package com.belrevex.magic.view.sleep;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.home.SportGraphActivityV2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SleepDataAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; the owning activity refills this list and calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList;
	/**
	 * Shared by every row's sport and sleep listeners, so the 800 ms throttle applies to the whole
	 * list, not to each row.
	 */
	private long  lastClickTime;
	private long  clickTime;
	
	public SleepDataAdapter(Context context,
			List<Map<String, Object>>  data) {
		this.context = context;
		this.dataList = data;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a ViewHolder; recycled rows take the holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.syns_datalist_item, null);
			holder = new ViewHolder();
			holder.timeText = ((TextView) convertView.findViewById(R.id.time));
			holder.sportLayout = (RelativeLayout) convertView
					.findViewById(R.id.sport_layout);
			holder.sportDataText = (TextView) convertView
					.findViewById(R.id.sport_data);
			holder.sleepLayout = ((RelativeLayout) convertView
					.findViewById(R.id.sleep_layout));
			holder.sleepHourText = (TextView) convertView.findViewById(R.id.sleep_data_hour);
			holder.sleepMinuteText = (TextView) convertView.findViewById(R.id.sleep_data_minute);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = dataList.get(position);
		final Date date = (Date) map.get("date");
		// Casting Object to int unboxes an Integer; a missing key throws NullPointerException and
		// any other boxed type throws ClassCastException.
		int step = (int)map.get("step");
		int sleepHour = (int)map.get("sleepHour");
		int sleepMinute = (int)map.get("sleepMinute");
		holder.timeText.setText(new java.text.SimpleDateFormat("yyyy'年'MM'月'dd'日'")
				.format(date));
		holder.sportDataText.setText(step + "");
		holder.sleepHourText.setText(sleepHour + "");
		holder.sleepMinuteText.setText(sleepMinute + "");

		// 运动
		holder.sportLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners are replaced on every getView, so a recycled row always opens the date
				// it currently shows. A tap less than 800 ms after the last accepted one returns
				// early and does not update the timestamp.
				clickTime=System.currentTimeMillis();
				if (clickTime-lastClickTime<800L) {
					return;
				}else{
					lastClickTime = clickTime;
				}
				
				User user = ApplicationData.getInstance().getUser();
				SportService sportService = new SportService(context);
				// Percent is steps divided by the default goal times 100; for example, 5000 steps
				// against a 10000 goal gives 50.0. Because both sides are doubles, a zero goal
				// yields Infinity or NaN instead of an exception.
				double percent = sportService.getDailyMovementByDay(date, user.getId()).getSport()
						.getSteps() * 1.0/ (ApplicationData.getInstance()
						.getDefaultSteps() * 1.0) * 100;

				// Formats with exactly one decimal, so 66.666 becomes "66.7".
				String progress = new DecimalFormat("0.0").format(percent);
				Intent intent = new Intent(context, SportGraphActivityV2.class);
				intent.addFlags(SportGraphActivityV2.FROM_BRACELET);
				intent.putExtra("sportType", 1);
				intent.putExtra("progress", progress);
				intent.putExtra("currentTime",
						TimeUtil.formatData(date));
				context.startActivity(intent);
			}
		});

		holder.sleepLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickTime=System.currentTimeMillis();
				if (clickTime-lastClickTime<800L) {
					return;
				}else{
					lastClickTime = clickTime;
				}
				
				Intent intent = new Intent(context, SleepGraphActivity.class);
				// The Date goes in as a Serializable extra under currentTime, which
				// SleepGraphActivity reads back with getSerializableExtra.
				intent.putExtra("currentTime", date);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	private class ViewHolder {
		TextView timeText;
		RelativeLayout sportLayout;
		TextView sportDataText;
		RelativeLayout sleepLayout;
		TextView sleepHourText;
		TextView sleepMinuteText;
	}
}
