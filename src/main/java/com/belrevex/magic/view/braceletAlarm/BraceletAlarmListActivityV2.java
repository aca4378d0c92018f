/*
 * Lists a user's bracelet alarms, keeps changes in an in-memory list, and decides on exit whether
 * those changes still differ from the stored alarms. The list is loaded once from BraceletAlarmDao
 * and shared by reference with the adapter, so switch toggles, additions from the edit activity
 * (request 10), and edits or deletions (request 11) all change the same list. On back, isSynced
 * compares it with the stored copy; a mismatch opens the exit dialog or the sync dialog depending
 * on LepaoProtocol.isRecording, and a result of 23 or 24 from either closes the page. At most six
 * alarms can be added.
 */
package com.belrevex.magic.view.braceletAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.BraceletAlarmDao;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.sync.BraceletAlarmSyncDialogActivityV2;

import java.util.ArrayList;
import java.util.List;

public class BraceletAlarmListActivityV2 extends Activity{
	
	private ImageButton backButton;
	private Button syncButton;
	/**
	 * The working copy; the DAO still holds the version that isSynced compares against.
	 */
	private ArrayList<BraceletAlarm> alarms;
	private ListView alarmList;
	private RelativeLayout noAlarmContainer;
	private ImageButton addAlarmButton;
	private Activity activity = this;
	private ImageView braceletImage;
	private BraceletAlarmAdapter adapter;
	/**
	 * List position of the alarm sent for editing. It is used when result 21 or 22 arrives,
	 * because that result carries only the alarm.
	 */
	private int selectedIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_alarm_list_v2);
		loadAlarms();
		initButtons();
		initAlarmList();
	}

	private void loadAlarms() {
		int userId = ApplicationData.getInstance().getUser().getId();
		// The cast requires getAlarms to return an ArrayList, which can also go into intent extras
		// as a Serializable.
		alarms = (ArrayList<BraceletAlarm>)BraceletAlarmDao.getInstance().getAlarms(userId);
	}
	
	private void initButtons() {
		backButton = (ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isRecording is false, unsynced changes open the exit dialog; when it is
				// true, they open the sync dialog with type 0. In both cases a synced list closes
				// the page at once.
				if (!LepaoProtocol.getInstance().isRecording()) {
					if (isSynced()) {
						closePage();
					} else {
						Intent intent = new Intent(activity, BraceletAlarmExitDialogActivity.class);
						startActivityForResult(intent, 12);
					}
					return;
				} 
				if (!isSynced()) {
					Intent intent = new Intent(activity, BraceletAlarmSyncDialogActivityV2.class);
					intent.putExtra("type", 0);
					intent.putExtra("braceletAlarms", alarms);
					startActivityForResult(intent, 12);
				} else {
					closePage();
				}
			}
		});
		((TextView)findViewById(R.id.title)).setText("手环闹钟");
		syncButton = (Button)findViewById(R.id.sync);
		syncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without isRecording only the not-found dialog is shown. Otherwise the sync
				// dialog gets type 1 and request 13, whose result is ignored.
				if (!LepaoProtocol.getInstance().isRecording()) {
					Intent intent = new Intent(activity, BraceletNotFoundDialogActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(activity, BraceletAlarmSyncDialogActivityV2.class);
				intent.putExtra("type", 1);
				intent.putExtra("braceletAlarms", alarms);
				startActivityForResult(intent, 13);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Disabled while another activity covers this one and enabled again in onResume.
		alarmList.setClickable(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		alarmList.setClickable(true);
		// onCreate never calls updateEmptyView, so this first run after onCreate sets the initial
		// visibility. The bracelet image's background must be an AnimationDrawable, or the cast
		// throws.
		updateEmptyView();
		((AnimationDrawable) braceletImage.getBackground()).start();
	}
	
	private void initAlarmList() {
		braceletImage = (ImageView)findViewById(R.id.img_bracelet);
		noAlarmContainer = (RelativeLayout)findViewById(R.id.no_alarm_container);
		addAlarmButton = (ImageButton)findViewById(R.id.add_alarm);
		addAlarmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored at six alarms, the same count at which updateEmptyView hides
				// this button.
				if (alarms.size() < 6) {
					Intent intent = new Intent(activity, BraceletAlarmEditActivityV2.class);
					// Flag 10 opens the editor in new-alarm mode; its result 20 is handled in
					// onActivityResult.
					intent.setFlags(10);
					startActivityForResult(intent, 10);
				} 
			}
		});
		alarmList = (ListView)findViewById(R.id.alarm_list);
		adapter = new BraceletAlarmAdapter(BraceletAlarmListActivityV2.this, alarms);
		alarmList.setAdapter(adapter);
		alarmList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				selectedIndex = position;
				BraceletAlarm alarm = alarms.get(position);
				Intent intent = new Intent(activity, BraceletAlarmEditActivityV2.class);
				// Flag 11 opens the editor in edit mode, which reads the alarm from the extra and
				// answers 21 for a save or 22 for a delete.
				intent.setFlags(11);
				intent.putExtra("braceletAlarm", alarm);
				startActivityForResult(intent, 11);
			}
		});
		
		alarmList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Logger2.logInfo("BraceletAlarmListActivityV2", "onItemLongClick");
				new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("确定删除已设置闹钟？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes only from the in-memory list and leaves the DAO copy as it is,
						// so isSynced will report a difference. Rebuilding the adapter redraws the
						// rows.
						alarms.remove(position);
						adapter = new BraceletAlarmAdapter(activity, alarms);
						alarmList.setAdapter(adapter);
						updateEmptyView();
					}
				}).setNegativeButton("取消", null).create().show();
				// Returning true consumes the long press, so the item click does not also open the
				// editor.
				return true;
			}
		});
	}
	
	private void updateEmptyView() {
		// Exactly six alarms hides both the add button and the placeholder. Below six the
		// placeholder shows only when the list is empty.
		if (alarms.size() == 6) {
			addAlarmButton.setVisibility(View.INVISIBLE);
			noAlarmContainer.setVisibility(View.INVISIBLE);
			return ;
		}
		
		if (alarms.size() == 0) {
			noAlarmContainer.setVisibility(View.VISIBLE);
		} else {
			noAlarmContainer.setVisibility(View.INVISIBLE);
		}
		addAlarmButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds one row per alarm with its time, a day label and an on/off switch. It keeps the list
	 * it is given rather than a copy, so switch changes write straight into the activity's alarms.
	 */
	private class BraceletAlarmAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater=null;
		private Context context;
		private List<BraceletAlarm> alarms;
		public BraceletAlarmAdapter(Context context, List<BraceletAlarm> alarms) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.alarms = alarms;
		}

		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BraceletAlarm alarm = alarms.get(position);
			// In half-minute units; it is divided by 2 below, so 900 is passed on as 450 minutes.
			int time = alarm.getAlertTime();
			final int cycle = alarm.getCycle();
			Logger2.logInfo("BraceletAlarmListActivityV2", "cycleData = " + cycle);
			String cycleStr = null; 
			boolean status = false;
			// bit 0x80 marks a one-shot alarm, bits 0-6 are Sunday to Saturday
			if ((cycle & 0x80) == 0x80) {
				// A one-shot alarm is labeled by testing the bit at TimeUtil's current day, then
				// the bit for the day after, and otherwise gets the past label.
				int day = TimeUtil.getCurrentDayOfWeek();
				if (((1 << day) & cycle) > 0) {
					cycleStr = "今天";
				} else if (((1 << ((day + 1) % 7)) & cycle) > 0) {
					cycleStr = "明天";
				} else {
					cycleStr = "已过时";
				}
			} else if ((cycle & 0x7f) == 0x7f) {
				cycleStr = "每天";
			} else if (((cycle & 0x3e) == 0x3e) && ((cycle | 0x3e) == 0x3e)){
				cycleStr = "工作日";
			} else if (((cycle & 0x41) == 0x41) && ((cycle | 0x41) == 0x41)) {
				cycleStr = "周末";
			} else {
				StringBuilder builder = new StringBuilder();
				// Names the days in bit order, starting with Sunday, e.g. 0x22 lists Monday then
				// Friday.
				for (int i = 0; i < 7; i++) {
					if (((1 << i) & cycle) > 0) {
						switch (i) {
						case 0:
							builder.append("周日" + " ");
							break;
						case 1:
							builder.append("周一" + " ");
							break;
						case 2:
							builder.append("周二" + " ");
							break;
						case 3:
							builder.append("周三" + " ");
							break;
						case 4:
							builder.append("周四" + " ");
							break;
						case 5:
							builder.append("周五" + " ");
							break;
						case 6:
							builder.append("周六" + " ");
							break;
						default:
							break;
						}
					}
				}
				cycleStr = builder.toString().trim();
			}
			status = alarm.getStatus() == 1;
			// A one-shot alarm that is neither today nor tomorrow is shown as off and also set to
			// status 0 in the shared list, which can make isSynced see a change.
			if ((cycle & 0x80) == 0x80) {
				int day = TimeUtil.getCurrentDayOfWeek();
				if (((1 << day) & cycle) == 0) {
					if (((1 << ((day + 1) % 7)) & cycle) == 0) {
						status = false;
						alarm.setStatus(0);
					}
				}
			}
			// Inflates a new row on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.bracelet_alarm_list_item_v2, null);
			TextView timeTxtView = (TextView)convertView.findViewById(R.id.alarm_time);
			timeTxtView.setText(TimeUtil.formatTimeTextByMinute(time / 2));
			TextView cycleTxtView = (TextView)convertView.findViewById(R.id.alarm_cycle);
			cycleTxtView.setText(cycleStr);
			ToggleButton toggleButton = (ToggleButton)convertView.findViewById(R.id.alarm_status);
			toggleButton.setChecked(status);
			// Attached after setChecked, so setting the initial state does not fire it.
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int status = isChecked ? 1 : 0;
					// The switch sets the status. An expired one-shot alarm (neither today nor tomorrow) being
					// switched on also has its day bits moved one day later, so a Monday bit becomes
					// a Tuesday bit.
					if ((cycle & 0x80) == 0x80) {
						int day = TimeUtil.getCurrentDayOfWeek();
						if (((1 << day) & cycle) == 0 && ((1 << ((day + 1) % 7)) & cycle) == 0) {
							if (status == 1) {
								// Rotates the seven day bits left by one and keeps 0x80, so
								// Saturday wraps to Sunday: 0xC0 becomes 0x81.
								int newCycle = (cycle & 0x3f) << 1 | (cycle & 0x40) >> 6 | 0x80;
								alarm.setCycle(newCycle);
							}
						}
					}
					alarm.setStatus(status);
				}
			});
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key follows the same sync checks as the back button; returning true
			// consumes the key.
			backButton.performClick();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			switch (resultCode) {
			case 20:
				BraceletAlarm alarm = (BraceletAlarm)data.getSerializableExtra("braceletAlarm");
				// Creates the list if it is still null before adding.
				if (alarms == null) {
					alarms = new ArrayList<BraceletAlarm>();
				}
				alarms.add(alarm);
				updateEmptyView();
				adapter = new BraceletAlarmAdapter(BraceletAlarmListActivityV2.this, alarms);
				alarmList.setAdapter(adapter);
				break;

			default:
				break;
			}
			break;
		case 11:
			switch (resultCode) {
			case 21:
				BraceletAlarm alarm = (BraceletAlarm)data.getSerializableExtra("braceletAlarm");
				// Replaces the alarm in place at the position stored by the item click.
				alarms.set(selectedIndex, alarm);
				updateEmptyView();
				adapter = new BraceletAlarmAdapter(BraceletAlarmListActivityV2.this, alarms);
				alarmList.setAdapter(adapter);
				break;
			case 22:
				alarms.remove(selectedIndex);
				updateEmptyView();
				adapter = new BraceletAlarmAdapter(BraceletAlarmListActivityV2.this, alarms);
				alarmList.setAdapter(adapter);
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (resultCode) {
			// Result 23 comes from the exit dialog's leave button; both 23 and 24 close this page.
			case 23:
			case 24:
				closePage();
				break;
			default:
				break;
			}
			break;
		// Results for request 13, the sync dialog opened by the sync button, are ignored.
		case 13:
			switch (resultCode) {
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reloads the stored alarms and compares them with the working list position by position on
	 * alertTime, cycle and status. The same alarms in another order count as unsynced, and
	 * differing sizes return false without any comparison.
	 */
	private boolean isSynced() {
		boolean ret = false;
		int userId = ApplicationData.getInstance().getUser().getId();
		List<BraceletAlarm> oldAlams = BraceletAlarmDao.getInstance().getAlarms(userId);
		MCSharePreference.getBoolean("isBraceletAlarmSynced", true);
		if (oldAlams.size() == alarms.size()) {
			ret = true;
			for (int i = 0; i < oldAlams.size(); i++) {
				BraceletAlarm oldAlarm = oldAlams.get(i);
				BraceletAlarm newAlarm = alarms.get(i);
				if (oldAlarm.getAlertTime() != newAlarm.getAlertTime() || oldAlarm.getCycle() != newAlarm.getCycle() || oldAlarm.getStatus() != newAlarm.getStatus()) {
					ret = false;
					break;
				}
			}
		}
		// Saves the outcome in preferences under "isBraceletAlarmSynced".
		MCSharePreference.put("isBraceletAlarmSynced", ret);
		return ret;
	}
	
	private void closePage() {
		finish();
		// Called right after finish, so the page leaves with a slide-down animation instead of the
		// default transition.
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}
}
