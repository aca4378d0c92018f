/*
 * Lists the training programmes for choosing a plan. Each tap is routed by whether a schedule
 * exists and by the mode carried in the launching intent's flags. onCreate runs loadData before
 * initViews and initList, because the back-button wiring and the click routing both read the mode,
 * schedule, programmes and user fields that loadData fills. A Handler can replace the list with
 * the programmes from the global sync result and rebuild the adapter. The hardware back key
 * replays the back button, so both exits behave the same.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.service.SportService;

import java.util.List;

public class PTPlanListActivityV2 extends Activity {
	private Activity activity = this; //引用自身
	private SportService sportService;
	private ListView listView;
	private PlanTypeAdapter adapter;
	private User user; //当前用户
	private Schedule schedule; //当前的训练安排表
	private List<Programme> programmes;
	/**
	 * Read directly from getIntent().getFlags(), so only flag values of exactly 0 or 1 match a
	 * case below; this screen itself sets 0 or 1 on the intents it launches.
	 */
	private int mode; //0代表显示详情的模式，1代表显示计划列表开始训练的模式
	private ImageButton backButton;
	
	// 更新programme的handler
	private Handler handler = new Handler(){
		// Replaces both the list field and the adapter rather than refreshing the old adapter, so
		// later clicks index into the synced list.
		@Override
		public void handleMessage(Message msg) {
			programmes = ApplicationData.getInstance().getSyncResult().getProgrammeList();
			adapter = new PlanTypeAdapter(activity, programmes);
			listView.setAdapter(adapter);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.pt_plan_list_v2);
		sportService = new SportService(this);
		//获取全局数据（用户、训练计划等）
		loadData();
		//初始化按钮
		initViews();
		//初始化列表
		initList();
	}
	
	private void loadData() {
		mode = getIntent().getFlags();  //获取模式
		schedule = PersonalTrainingMediator.getSchedule(); //获取当前的训练安排表
		programmes = PersonalTrainingMediator.getProgrammes(); //获取所有programme的列表
		user = ApplicationData.getInstance().getUser();
	}
	
	/**
	 * 初始化界面上的按钮等控件
	 */
	private void initViews() {
		//按下返回键
		backButton = (ImageButton) findViewById(R.id.back);
		// In mode 0 the global schedule decides the back action. With no schedule, back only
		// slides the screen closed. Otherwise a guest (user id 0) closes the screen, and a
		// registered user is sent to the detail screen while this one stays open.
		switch (mode) {
		case 0:
			if (ApplicationData.getInstance().getSchedule() == null) {
				backButton.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeWithAnimation();
					}
				});
				break;
			}
			backButton.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user.getId() == 0) { //我的计划是游客模式
						closeWithAnimation();
					} else { //我的计划是注册用户模式
						Intent intent = new Intent(activity, PTPlanDetailActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1:
			backButton.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择计划");
		ImageButton next = (ImageButton) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 初始化列表
	 */
	private void initList() {
		listView = (ListView) findViewById(R.id.pt_list); //获取列表
		adapter = new PlanTypeAdapter(this, programmes); //初始化适配器
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row type comes from the view holder stored as the row's tag: 0 is a
				// programme-type row and 1 is the feedback row.
				PlanTypeAdapter.TypeViewHolder holder = (PlanTypeAdapter.TypeViewHolder) view.getTag();
				switch (holder.viewType) {
				case 0://点击运动类型
					Intent intent = new Intent();
					// With no schedule, a tap starts a new plan in either mode. Tapping position 2
					// passes programmes.get(2) and the row's type key to the plan screen, so list
					// positions must line up with the programmes list.
					if (schedule == null) { //如果没有计划，默认为开始运动
						Programme programme = programmes.get(position);
						intent.setClass(activity, PTPlanActivityV2.class);
						intent.putExtra("programme", programme);
						intent.putExtra("programmeType", holder.typeKey);
						activity.startActivity(intent);
						break; //如果为开始运动，到此为止。
					}
					// With a schedule, mode 0 opens the details and mode 1 starts training with
					// the row's type key; the mode is passed on as the new intent's flags.
					switch (mode) { //如果已经有计划，按照模式跳转
					case 0: //显示模式
						intent.setFlags(0);
						intent.setClass(activity, PTPlanDetailActivity.class);
						break;
					case 1: //开始训练模式
						intent.setFlags(1);
						intent.putExtra("programmeType", holder.typeKey);
						intent.setClass(activity, PTPlanActivityV2.class);
						break;
					}
					activity.startActivity(intent);
					break;
				case 1://点击反馈
					startActivity(new Intent(activity, PTPlanFeedbackActivity.class));
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sends the hardware back key through the listener chosen in initViews and consumes
			// the event, so the default finish does not also run.
			backButton.performClick(); //启动按钮监听器
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

   /**
    * 向下滑动关闭此Activity
    */
	private void closeWithAnimation() {
		// overridePendingTransition must come right after finish to take effect; the 0 gives the
		// screen underneath no enter animation while this one slides down.
		finish();
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}
	
} //结束类PTPlanListActivityV2
