/*
 * Runs a multi-page wizard that collects sex, weight, height, birthday and exercise habit, shows a
 * BMI body-shape result, and then lets the user pick a daily calorie target on a vertical scale.
 * The launching intent's flags select an entry mode, one of the FROM_ constants. That mode decides
 * the title-bar buttons, whether the flow starts on the sex page or jumps straight to the calorie
 * page, and what complete() does with the result. All pages share one layout: the goto and backto
 * methods swap container visibility with shared fade animations, set currPage, and slide the
 * chosen body figure with moveView, while performNext and performPrev dispatch on currPage. The
 * collected values live in fields written by touch, scroll and wheel callbacks and read by later
 * pages, so the pages depend on being visited in order. Results are saved through
 * MCSharePreference and UserMediator, and in the target mode the sync state is judged by comparing
 * stored preference values.
 */
package com.belrevex.magic.view.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.util.Utils;
import com.belrevex.magic.view.braceletAlarm.BraceletNotFoundDialogActivity;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.sync.TargetNotSyncedDialogActivity;
import com.belrevex.magic.view.sync.TargetSyncDialogActivityV2;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.plus.DensityUtil;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The activity is its own click, touch and scroll listener, so every widget routes back into this
 * one object; the handlers tell sources apart by view id or by comparing the scroll view that
 * fired.
 */
public class SettingsUserInfoActivityV2 extends Activity implements
		OnClickListener, OnTouchListener, MagicHorizontalScrollViewListener,
		MagicVerticalScrollViewListener {

	/**
	 * Entry modes arrive as the intent's flags rather than as an extra. initView configures the
	 * back and sync buttons only for FROM_REGISTER, FROM_SETTING and FROM_TARGET_CALORIE, so the
	 * other modes keep whatever visibility the layout gives them.
	 */
	public static final int FROM_REGISTER = 0; // 帐号登录
	public static final int FROM_SETTING = 1; // 基本信息设置
	public static final int FROM_VISITOR = 2; // 访客登录
	public static final int FROM_TARGET_CALORIE = 3; // 手环绑定目标设置
	public static final int FROM_ADD_INFO = 4; // 完善用户信息

	/**
	 * Result codes matched in onActivityResult for dialogs started with REQUEST_CODE_EXIT:
	 * RESULT_CODE_EXIT saves the target before finishing, and RESULT_CODE_SYNC_SUCCESS finishes
	 * directly.
	 */
	public static final int RESULT_CODE_SYNC_SUCCESS = 31;
	public static final int RESULT_CODE_EXIT = 21;
	/**
	 * Request codes separate the exit dialogs launched by performBack from the sync dialog
	 * launched by performSync.
	 */
	private static final int REQUEST_CODE_EXIT = 20;
	private static final int REQUEST_CODE_SYNC = 30;

	private static final String TAG = "SettingsUserInfoActivityV2";
	/** sex */
	private static final int FEMALE = 0; // 女性
	private static final int MALE = 1; // 男性
	/**
	 * Defaults written when a sex figure is released; they also set where the weight and height
	 * rulers start scrolled.
	 */
	private static final float DEFAULT_WEIGHT_FEMALE = 50f;
	private static final float DEFAULT_WEIGHT_MALE = 70f;
	private static final float DEFAULT_HEIGHT_FEMALE = 165;
	private static final float DEFAULT_HEIGHT_MALE = 175;
	/**
	 * Stays the birthday until the date wheels change it, and reTest restores it.
	 */
	private static final long DEFAULT_BIRTHDAY = 567964800000L;
	/**
	 * Age used until updateDays derives one from the wheels; the figure handlers and reTest put it
	 * back.
	 */
	private static final int DEFAULT_AGE = 25;

	/** habit parameters */
	private static final int HABIT_0 = 0; // 很少运动
	private static final int HABIT_1 = 1; // 偶尔运动
	private static final int HABIT_2 = 2; // 经常运动
	/**
	 * All three text arrays are indexed by habit, so HABIT_0 to HABIT_2 must stay 0, 1 and 2.
	 */
	private static final String[] HABIT_TEXT = new String[] { "很少运动", "偶尔运动",
			"经常运动" };
	private static final String[] HABIT_BUBBLE_TEXT = new String[] { "很少运动",
			"偶尔运动", "经常运动" };
	private static final String[] HABIT_DESC_TEXT = new String[] {
			"一般不运动 久坐时间长", "经常走动 偶尔会出去运动",
			"有运动习惯 体力活动较多" };

	/** body shape parameters */
	private static final int BODY_SHAPE_0 = 0;
	private static final int BODY_SHAPE_1 = 1;
	private static final int BODY_SHAPE_2 = 2;
	private static final int BODY_SHAPE_3 = 3;
	private static final int BODY_SHAPE_4 = 4;
	private static final int BODY_SHAPE_5 = 5;
	/**
	 * Indexed by bodyShape, whose six values come from the BMI bands in gotoPageBMI.
	 */
	private static final String[] BODY_SHAPE_TEXT = new String[] { "偏 瘦", "标 准",
			"偏 胖", "轻度肥胖", "中度肥胖", "重度肥胖" };

	/** activity status */
	private static final int NONE = -1;
	/**
	 * Values for currPage. performPrev and performNext have no PAGE_SEX case because the button
	 * bar stays hidden on that page until gotoPageWeight shows it.
	 */
	private static final int PAGE_SEX = 1;
	private static final int PAGE_WEIGHT = 2;
	private static final int PAGE_HEIGHT = 3;
	private static final int PAGE_BIRTHDAY = 4;
	private static final int PAGE_HABIT = 5;
	private static final int PAGE_BMI = 6;
	private static final int PAGE_CALORIE = 7;

	/**
	 * Entry mode copied from the intent flags in onCreate and read again by initView, performBack,
	 * complete and onActivityResult.
	 */
	private int from = 0;
	private int currPage = 1;
	private int sex = NONE; // gender 0-female 1-male
	private float weight = 0F; // kg
	private float height = 0F; // cm
	private long birthday = DEFAULT_BIRTHDAY; // Calendar.getTimeInMillis()
	private int age = DEFAULT_AGE; // parsed from birthday
	/**
	 * Row index into Constant.CALORIE_SCALE. Each row is read at columns 0 to 6: column 0 is the
	 * bottom of the scale, column 6 the top, and column 3 the default target.
	 */
	private int calorieScale = 1; // row of the calorie table
	private int bodyShape = NONE; // BODY_SHAPE : 0,1,2,3,4,5
	private int habit = HABIT_1; // default is 偶尔运动
	/**
	 * Set from column 3, from the stored appTarget, or from a touch on the scale; complete and
	 * onActivityResult save it as appTarget.
	 */
	private int targetCalorie = 0;

	private Activity context = this;
	private AlphaAnimation fadeOut;
	private AlphaAnimation fadeIn;
	/** page 1 - sex */
	private RelativeLayout stageContainer;
	private AbsoluteLayout sexContainer; // sex
	/**
	 * Container of the chosen sex. gotoPageWeight or gotoPageCalorieTarget sets it, and moveView
	 * slides it on each later page change.
	 */
	private View viewToMove;
	private RelativeLayout femaleContainer;
	private RelativeLayout maleContainer;

	private Button femaleBodyButton; // female body image
	private Button maleBodyButton; // male body image
	private RelativeLayout sexSymbolBubbleFemale;
	private RelativeLayout sexSymbolBubbleMale;
	private RelativeLayout tvBubbleFemale;
	private RelativeLayout tvBubbleMale;
	private TextView tvValueFemale;
	private TextView tvUnitFemale;
	private TextView tvValueMale;
	private TextView tvUnitMale;
	/** page 2 - weight */
	private RelativeLayout weightContainer; // weight scrollview
	private MagicHorizontalScrollView weightScrollView; // weight scrollview
	/**
	 * Scroll offset 0 maps to WEIGHT_SCALE_MIN. The conversion spreads 180 kg over this track
	 * length in dp, converted with DensityUtil.dip2px.
	 */
	private static final float WEIGHT_SCALE_MAX = 200f; // kg
	private static final float WEIGHT_SCALE_MIN = 30f; // kg
	private static final float WEIGHT_SCROLLVIEW_LEN = 1358f; // dp
	/** page 3 - height */
	private RelativeLayout heightContainer; // height scrollview
	private MagicVerticalScrollView heightScrollView; // height scrollview
	/**
	 * The height ruler runs top-down: offset 0 maps to HEIGHT_SCALE_MAX, and 150 cm are spread
	 * over this track length in dp.
	 */
	private static final float HEIGHT_SCALE_MAX = 240f; // cm
	private static final float HEIGHT_SCALE_MIN = 100f; // cm
	private static final float HEIGHT_SCROLLVIEW_LEN = 1133f; // dp
	/** page 4 - birthday */
	private RelativeLayout birthdayContainer; // birthday scrollview
	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;
	/**
	 * Year wheel items run from MIN_YEAR to MAX_YEAR, so a year's item index is year - MIN_YEAR.
	 */
	private static final int MIN_YEAR = 1901;
	private static final int MAX_YEAR = 2000;
	private static final int DEF_YEAR = 1988;
	private static final int DEF_MONTH = 1;
	private static final int DEF_DAY = 1;
	/** page 5 - habit */
	private RelativeLayout habitContainer;
	private ImageView habit0;
	private ImageView habit1;
	private ImageView habit2;
	private TextView tvHabitDesc;
	/** page 6 - BMI */
	private RelativeLayout bmiContainer;
	private TextView tvBMIValue;
	private TextView tvBMIShape;
	private ImageView bodyShape0;
	private ImageView bodyShape1;
	private ImageView bodyShape2;
	private ImageView bodyShape3;
	private ImageView bodyShape4;
	private ImageView bodyShape5;
	private ImageView bodyShapePointer;
	/** page 7 - calorie */
	private RelativeLayout calorieContainer;
	private RelativeLayout calorieBubbleContainer;
	private TextView calorieBubbleValue;
	private TextView calorieRect;
	private RelativeLayout calorieScaleContainer;
	private TextView[] calorieScaleViews;
	/**
	 * Rect geometry read once from its layout params: the top margin, the bottom edge and the
	 * pixel height, all in the rect parent's coordinates. The touch, cover and pointer arithmetic
	 * is done against these values.
	 */
	private int rectTotalHeight;
	private int yRectViewTop;
	private int yRectViewBottom;
	private ImageView calorieCover;
	private ImageView caloriePointer;
	/**
	 * The pointer's laid-out top margin; the recommend animation puts the pointer back there when
	 * it ends.
	 */
	private int caloriePointerDefaultTopmargin;
	private ImageView calorieRecommend;

	/** button_bar */
	private RelativeLayout btnContainer;
	private Button prevButton;
	private Button nextButton;
	/** title bar */
	private TextView titleView;
	private Button syncButton; // only shown for FROM_TARGET_CALORIE
	private ImageButton backButton; // shown for FROM_SETTING and FROM_TARGET_CALORIE

	/**
	 * Every mode starts on the sex page with currPage 1, except FROM_TARGET_CALORIE, which jumps
	 * to the calorie page. initView must run before that jump, because the jump uses the views and
	 * rect geometry it fills in.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_userinfo_v2);

		// The caller encodes the mode as the intent flags, so the flags must equal one of the
		// FROM_ constants for the switches below to match.
		from = getIntent().getFlags();
		initAnim();
		initView();

		if (from == FROM_TARGET_CALORIE) {
			gotoPageCalorieTarget();
		}
	}

	private void initAnim() {
		fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(context,
				R.anim.fade_in);
		fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(context,
				R.anim.fade_out);
	}

	/**
	 * Looks up every page's views once, wires the listeners, and captures the calorie rect
	 * geometry and the labels for row 1 before any page is shown.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// 获取组件实例
		backButton = (ImageButton) findViewById(R.id.back);
		syncButton = (Button) findViewById(R.id.sync);

		switch (from) {
		case FROM_REGISTER:
			backButton.setVisibility(View.INVISIBLE);
			syncButton.setVisibility(View.INVISIBLE);
			break;

		case FROM_SETTING:
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			syncButton.setVisibility(View.INVISIBLE);
			break;
		case FROM_TARGET_CALORIE:
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			syncButton.setVisibility(View.VISIBLE);
			syncButton.setOnClickListener(this);
			break;
		}

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("性 别");

		sexContainer = (AbsoluteLayout) findViewById(R.id.sex_container);
		stageContainer = (RelativeLayout) findViewById(R.id.stage_container);
		femaleContainer = (RelativeLayout) findViewById(R.id.female_container);
		maleContainer = (RelativeLayout) findViewById(R.id.male_container);
		femaleBodyButton = (Button) findViewById(R.id.female_body); // female
																	// body
																	// image
		maleBodyButton = (Button) findViewById(R.id.male_body); // male body
		femaleBodyButton.setOnTouchListener(this);
		maleBodyButton.setOnTouchListener(this);
		sexSymbolBubbleFemale = (RelativeLayout) findViewById(R.id.sex_symbol_bubble_female);
		sexSymbolBubbleMale = (RelativeLayout) findViewById(R.id.sex_symbol_bubble_male);
		tvBubbleFemale = (RelativeLayout) findViewById(R.id.text_bubble_female);
		tvBubbleMale = (RelativeLayout) findViewById(R.id.text_bubble_male);
		tvValueFemale = (TextView) findViewById(R.id.text_value_female);
		tvUnitFemale = (TextView) findViewById(R.id.text_unit_female);
		tvValueMale = (TextView) findViewById(R.id.text_value_male);
		tvUnitMale = (TextView) findViewById(R.id.text_unit_male);
		weightContainer = (RelativeLayout) findViewById(R.id.weight_container);
		weightScrollView = (MagicHorizontalScrollView) findViewById(R.id.weight_scrollview); // weight
																								// scrollview

		weightScrollView.setScrollViewListener(this);
		heightContainer = (RelativeLayout) findViewById(R.id.height_container);
		heightScrollView = (MagicVerticalScrollView) findViewById(R.id.height_scrollview); // height
																							// scrollview
		heightScrollView.setScrollViewListener(this);
		birthdayContainer = (RelativeLayout) findViewById(R.id.birthday_container);
		yearView = (WheelView) findViewById(R.id.year);
		monthView = (WheelView) findViewById(R.id.month);
		dayView = (WheelView) findViewById(R.id.day);
		habitContainer = (RelativeLayout) findViewById(R.id.habit_container);
		habit0 = (ImageView) findViewById(R.id.habit0);
		habit1 = (ImageView) findViewById(R.id.habit1);
		habit2 = (ImageView) findViewById(R.id.habit2);
		habit0.setOnClickListener(this);
		habit1.setOnClickListener(this);
		habit2.setOnClickListener(this);
		tvHabitDesc = (TextView) findViewById(R.id.habit_desc);
		bmiContainer = (RelativeLayout) findViewById(R.id.bmi_container);
		tvBMIValue = (TextView) findViewById(R.id.tv_bmi_value);
		tvBMIShape = (TextView) findViewById(R.id.tv_bmi_shape_text);
		bodyShape0 = (ImageView) findViewById(R.id.body_shape_0);
		bodyShape1 = (ImageView) findViewById(R.id.body_shape_1);
		bodyShape2 = (ImageView) findViewById(R.id.body_shape_2);
		bodyShape3 = (ImageView) findViewById(R.id.body_shape_3);
		bodyShape4 = (ImageView) findViewById(R.id.body_shape_4);
		bodyShape5 = (ImageView) findViewById(R.id.body_shape_5);
		bodyShapePointer = (ImageView) findViewById(R.id.body_shape_pointer);
		calorieContainer = (RelativeLayout) findViewById(R.id.calorie_container);
		calorieBubbleContainer = (RelativeLayout) findViewById(R.id.calorie_bubble_container);
		calorieBubbleValue = (TextView) findViewById(R.id.calorie_bubble_value);

		calorieRect = (TextView) findViewById(R.id.calorie_rect);
		// rectParams.height is used as a pixel count. The rect therefore needs a fixed height in
		// the layout, because constants such as MATCH_PARENT are negative.
		android.widget.RelativeLayout.LayoutParams rectParams = (android.widget.RelativeLayout.LayoutParams) calorieRect
				.getLayoutParams();
		yRectViewTop = rectParams.topMargin;
		yRectViewBottom = yRectViewTop + rectParams.height;
		rectTotalHeight = rectParams.height;

		calorieScaleViews = new TextView[7];
		calorieScaleViews[0] = (TextView) findViewById(R.id.calorie_scale_0);
		calorieScaleViews[1] = (TextView) findViewById(R.id.calorie_scale_1);
		calorieScaleViews[2] = (TextView) findViewById(R.id.calorie_scale_2);
		calorieScaleViews[3] = (TextView) findViewById(R.id.calorie_scale_3);
		calorieScaleViews[4] = (TextView) findViewById(R.id.calorie_scale_4);
		calorieScaleViews[5] = (TextView) findViewById(R.id.calorie_scale_5);
		calorieScaleViews[6] = (TextView) findViewById(R.id.calorie_scale_6);

		// These labels use the initial row 1; gotoPageCalorie and gotoPageCalorieTarget refill
		// them once the row has been derived from age.
		for (int i = 0; i < 7; i++) {
			calorieScaleViews[i].setText(String
					.valueOf(Constant.CALORIE_SCALE[calorieScale][i]));
		}

		calorieBubbleValue
				.setText(String
						.valueOf(Constant.CALORIE_SCALE[calorieScale][3]));
		calorieCover = (ImageView) findViewById(R.id.calorie_cover);
		caloriePointer = (ImageView) findViewById(R.id.calorie_pointer);
		caloriePointerDefaultTopmargin = ((android.widget.RelativeLayout.LayoutParams) caloriePointer
				.getLayoutParams()).topMargin;

		calorieRecommend = (ImageView) findViewById(R.id.calorie_recommend);
		calorieRecommend.setOnClickListener(this);
		calorieScaleContainer = (RelativeLayout) findViewById(R.id.calorie_scale_container);

		// The whole scale container takes touches, so the user can drag beside the narrow rect;
		// performTouchCalorieScale checks the y range itself.
		calorieScaleContainer.setOnTouchListener(this);

		btnContainer = (RelativeLayout) findViewById(R.id.btn_container);
		prevButton = (Button) findViewById(R.id.btn_prev);
		nextButton = (Button) findViewById(R.id.btn_next);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Returns true for every event, so the listener consumes it. The views' own touch handling
	 * never runs, and the non-clickable scale container keeps getting MOVE events after DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.female_body:
			performTouchFemaleBody(event);
			break;
		case R.id.male_body:
			performTouchMaleBody(event);
			break;
		case R.id.calorie_scale_container:
			performTouchCalorieScale(event);
			break;
		}
		return true;
	}

	/**
	 * Swaps to the pressed images on ACTION_DOWN. ACTION_UP restores them and commits the choice:
	 * sex, default age, weight and height are seeded before gotoPageWeight, which reads weight to
	 * place the ruler. Other actions do nothing.
	 */
	private void performTouchFemaleBody(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			femaleBodyButton
					.setBackgroundResource(R.drawable.settings_female_pressed);
			sexSymbolBubbleFemale
					.setBackgroundResource(R.drawable.settings_bubble_f_pressed);
			break;
		case MotionEvent.ACTION_UP:
			femaleBodyButton
					.setBackgroundResource(R.drawable.settings_female_default);
			sexSymbolBubbleFemale
					.setBackgroundResource(R.drawable.settings_bubble_f_default);
			this.sex = FEMALE;
			this.age = DEFAULT_AGE;
			this.weight = DEFAULT_WEIGHT_FEMALE;
			this.height = DEFAULT_HEIGHT_FEMALE;
			gotoPageWeight();
			break;
		}
	}

	/**
	 * Mirrors the female handler with the male images and the 70 kg and 175 cm defaults.
	 */
	private void performTouchMaleBody(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			maleBodyButton
					.setBackgroundResource(R.drawable.settings_male_pressed);
			sexSymbolBubbleMale
					.setBackgroundResource(R.drawable.settings_bubble_m_pressed);
			break;
		case MotionEvent.ACTION_UP:
			maleBodyButton
					.setBackgroundResource(R.drawable.settings_male_default);
			sexSymbolBubbleMale
					.setBackgroundResource(R.drawable.settings_bubble_m_default);
			this.sex = MALE;
			this.age = DEFAULT_AGE;
			this.weight = DEFAULT_WEIGHT_MALE;
			this.height = DEFAULT_HEIGHT_MALE;
			gotoPageWeight();
			break;
		}
	}

	/**
	 * DOWN and MOVE do the same work. The cover grows from the rect's top down to the touch, the
	 * pointer is centred on the touch, and the target comes from the part of the rect the cover
	 * leaves open.
	 */
	private void performTouchCalorieScale(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Screen y is converted to the rect parent's coordinates and then compared with the
			// rect's layout margins. Touches above or below the rect are ignored, so the cover
			// never goes negative or taller than the rect.
			int py = touchYInRectParent(event);

			if (py < yRectViewTop || py > yRectViewBottom) {
				break;
			}

			LayoutParams coverParams = (LayoutParams) calorieCover
					.getLayoutParams();
			coverParams.height = py - yRectViewTop;
			calorieCover.setLayoutParams(coverParams);

			LayoutParams pointerParams = (LayoutParams) caloriePointer
					.getLayoutParams();
			pointerParams.topMargin = py - pointerParams.height / 2;
			caloriePointer.setLayoutParams(pointerParams);

			// Maps the open height linearly onto the row's range, and the integer / 10 * 10
			// truncates to a multiple of 10. If column 0 were 200, column 6 were 800 and the rect
			// 300 px tall, a touch 100 px below its top gives (600 * 200 / 300 + 200) / 10 * 10 =
			// 600. The top edge yields column 6 and the bottom edge column 0.
			int calorie = (((Constant.CALORIE_SCALE[calorieScale][6] - Constant.CALORIE_SCALE[calorieScale][0])
					* (rectTotalHeight - coverParams.height) / rectTotalHeight) + Constant.CALORIE_SCALE[calorieScale][0]) / 10 * 10;
			targetCalorie = calorie;
			calorieBubbleValue.setText(String.valueOf(calorie));
			updateCalorieScaleColor();
			calorieContainer.invalidate();
			break;
		// Repeats the DOWN steps. py and the params locals reuse the declarations made in the DOWN
		// case, since a switch block is one scope.
		case MotionEvent.ACTION_MOVE:
			py = touchYInRectParent(event);

			if (py < yRectViewTop || py > yRectViewBottom) {
				break;
			}

			coverParams = (LayoutParams) calorieCover.getLayoutParams();
			coverParams.height = py - yRectViewTop;
			calorieCover.setLayoutParams(coverParams);

			pointerParams = (LayoutParams) caloriePointer.getLayoutParams();
			pointerParams.topMargin = py - pointerParams.height / 2;
			caloriePointer.setLayoutParams(pointerParams);

			calorie = (((Constant.CALORIE_SCALE[calorieScale][6] - Constant.CALORIE_SCALE[calorieScale][0])
					* (rectTotalHeight - coverParams.height) / rectTotalHeight) + Constant.CALORIE_SCALE[calorieScale][0]) / 10 * 10;
			targetCalorie = calorie;
			calorieBubbleValue.setText(String.valueOf(calorie));
			updateCalorieScaleColor();
			calorieContainer.invalidate();
			break;
		}
	}

	/**
	 * Subtracts the parent's on-screen top from the raw screen y, which puts the touch in the same
	 * space as the rect's margins. Example: raw y 700 with the parent at screen y 400 gives 300.
	 */
	private int touchYInRectParent(MotionEvent event) {
		int[] loc = new int[2];
		((View) calorieRect.getParent()).getLocationOnScreen(loc);
		return (int) event.getRawY() - loc[1];
	}

	/**
	 * Colours each scale label by whether its centre lies below the cover's bottom edge: white if
	 * below, black otherwise. The centre is the label's top margin plus 25 plus half its layout
	 * height, so the labels also need fixed heights in the layout.
	 */
	private void updateCalorieScaleColor() {
		LayoutParams coverParams = (LayoutParams) calorieCover
				.getLayoutParams();
		int yb = coverParams.topMargin + coverParams.height;
		for (int i = 0; i < calorieScaleViews.length; i++) {
			TextView t = calorieScaleViews[i];
			LayoutParams tParams = (LayoutParams) t.getLayoutParams();
			int yt = tParams.topMargin;

			// vertical center of the scale label
			float cv = yt + 25 + tParams.height / 2F;

			if (cv > yb) {
				t.setTextColor(Color.WHITE);
			} else {
				t.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Installs adapters and change listeners on the three wheels, then positions them at
	 * this.birthday. Every listener calls updateDays, so any wheel movement recomputes the day
	 * range, birthday and age.
	 */
	private void initBirthday() {

		// setting values
		yearView.setViewAdapter(new DateNumericAdapter(context, MIN_YEAR,
				MAX_YEAR, DEF_YEAR));
		yearView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearView, monthView, dayView);
			}
		});
		monthView.setViewAdapter(new DateNumericAdapter(context, 1, 12,
				DEF_MONTH));
		monthView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearView, monthView, dayView);
			}
		});
		// The day wheel gets no adapter here; updateDays builds one sized to the selected month.
		dayView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearView, monthView, dayView);
			}
		});

		// set current time
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.birthday);
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		Logger2.logInfo(TAG, "mYear = " + mYear);

		// Item indices are zero-based: year - MIN_YEAR, the Calendar month (already 0-based,
		// matching the month wheel whose item 0 shows 1), and day - 1.
		yearView.setCurrentItem(mYear - MIN_YEAR, false);
		monthView.setCurrentItem(mMonth, false);
		dayView.setCurrentItem(mDay - 1, false);
	}

	/**
	 * Updates day wheel. Sets max days according to the selected year and
	 * month, then stores birthday and age
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// getInstance starts from the current moment, so the stored birthday keeps today's time of
		// day and only year, month and day are replaced. Example: day 31 selected, then February
		// 1988 chosen gives maxDays 29 and curDay min(29, 31) = 29.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year.getCurrentItem() + MIN_YEAR);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// The day is set to 1 before the month length is read, so a carried-over day such as 31
		// cannot roll a short month into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		// getCurrentItem is zero-based, hence the + 1; Math.min keeps the day inside the new
		// month.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, false);

		// set birthday here
		calendar.set(Calendar.DAY_OF_MONTH, curDay);
		this.birthday = calendar.getTimeInMillis();
		this.age = TimeUtil.parseAgeFromBirthday(calendar.getTimeInMillis());
		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(age));
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(age));
			break;
		}
	}

	/**
	 * Each clickable view id maps to one handler; ids without a case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			performBack();
			break;
		case R.id.habit0:
			performHabit0();
			break;
		case R.id.habit1:
			performHabit1();
			break;
		case R.id.habit2:
			performHabit2();
			break;
		case R.id.btn_prev:
			performPrev();
			break;
		case R.id.btn_next:
			performNext();
			break;
		case R.id.sync:
			performSync();
			break;
		case R.id.calorie_recommend:
			performCalorieRecommend();
			break;
		}
	}

	/**
	 * Only the target mode checks sync. If the target already matches the bracelet, it finishes.
	 * Otherwise it opens a dialog whose result onActivityResult handles: the sync dialog while
	 * LepaoProtocol reports recording, the not-synced dialog otherwise. Every other mode finishes
	 * at once.
	 */
	private void performBack() {
		if (from == SettingsUserInfoActivityV2.FROM_TARGET_CALORIE) {
			if (LepaoProtocol.getInstance().isRecording()) {
				// 如果目标值已同步
				if (checkTargetSyncStatus()) {
					finish();
				} else {
					Intent intent = new Intent(context,
							TargetSyncDialogActivityV2.class);
					// type 0 here and 1 in performSync separate the two launches of the same
					// dialog; targetCalorie carries the value to sync.
					intent.putExtra("type", 0);
					intent.putExtra("targetCalorie", targetCalorie);
					startActivityForResult(intent, REQUEST_CODE_EXIT);
				}
			} else {
				// 如果目标值已同步
				if (checkTargetSyncStatus()) {
					finish();
				} else {
					Intent intent = new Intent(context,
							TargetNotSyncedDialogActivity.class);
					startActivityForResult(intent, REQUEST_CODE_EXIT);
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Sends the current target to the sync dialog when LepaoProtocol reports recording; otherwise
	 * it only shows the bracelet-not-found dialog and expects no result.
	 */
	private void performSync() {
		if (LepaoProtocol.getInstance().isRecording()) {
			Intent intent = new Intent(context,
					TargetSyncDialogActivityV2.class);
			intent.putExtra("type", 1);
			intent.putExtra("targetCalorie", targetCalorie);
			startActivityForResult(intent, REQUEST_CODE_SYNC);
		} else {
			// 没有找到手环
			startActivity(new Intent(context,
					BraceletNotFoundDialogActivity.class));
		}
	}

	/**
	 * Steps back one page by currPage. On the calorie page the previous button has been
	 * relabelled, and it restarts the whole wizard through reTest.
	 */
	private void performPrev() {
		switch (currPage) {
		case PAGE_WEIGHT:
			backtoPageSex();
			break;
		case PAGE_HEIGHT:
			backtoPageWeight();
			break;
		case PAGE_BIRTHDAY:
			backtoPageHeight();
			break;
		case PAGE_HABIT:
			backtoPageBirthday();
			break;
		case PAGE_BMI:
			backtoPageHabit();
			break;
		case PAGE_CALORIE:
			reTest();
			break;
		}
	}

	/**
	 * Steps forward one page by currPage; on the calorie page the next button finishes the wizard
	 * through complete.
	 */
	private void performNext() {
		switch (currPage) {
		case PAGE_WEIGHT:
			gotoPageHeight();
			break;
		case PAGE_HEIGHT:
			gotoPageBirthday();
			break;
		case PAGE_BIRTHDAY:
			gotoPageHabit();
			break;
		case PAGE_HABIT:
			gotoPageBMI();
			break;
		case PAGE_BMI:
			gotoPageCalorie();
			break;
		case PAGE_CALORIE:
			complete();
			break;
		}
	}

	/**
	 * Each habit handler stores the habit, updates the bubble and description text, and gives the
	 * chosen icon its sex-specific selected image while resetting the other two. With sex NONE the
	 * chosen icon keeps its current image.
	 */
	private void performHabit0() {
		habit = HABIT_0;
		if (sex == FEMALE) {
			tvValueFemale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit0.setBackgroundResource(R.drawable.settings_habit_0_f_selected);
		} else if (sex == MALE) {
			tvValueMale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit0.setBackgroundResource(R.drawable.settings_habit_0_m_selected);
		}
		habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
		tvHabitDesc.setText(HABIT_DESC_TEXT[habit]);
	}

	private void performHabit1() {
		habit = HABIT_1;
		if (sex == FEMALE) {
			tvValueFemale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit1.setBackgroundResource(R.drawable.settings_habit_1_f_selected);
		} else if (sex == MALE) {
			tvValueMale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit1.setBackgroundResource(R.drawable.settings_habit_1_m_selected);
		}
		habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
		tvHabitDesc.setText(HABIT_DESC_TEXT[habit]);
	}

	private void performHabit2() {
		habit = HABIT_2;
		if (sex == FEMALE) {
			tvValueFemale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit2.setBackgroundResource(R.drawable.settings_habit_2_f_selected);
		} else if (sex == MALE) {
			tvValueMale.setText(HABIT_BUBBLE_TEXT[habit]);
			habit2.setBackgroundResource(R.drawable.settings_habit_2_m_selected);
		}
		habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		tvHabitDesc.setText(HABIT_DESC_TEXT[habit]);
	}

	/**
	 * Returns the target to the row's column 3 value and animates the cover and pointer toward the
	 * middle of the rect.
	 */
	@SuppressLint("NewApi")
	private void performCalorieRecommend() {
		// Animation
		int startY = calorieCover.getBottom();
		// endY is the rect's vertical midpoint minus the scale container's top. The
		// nineoldandroids ObjectAnimator drives the cover's bottom to it, and the pointer is
		// translated by the same distance so the two move together.
		int endY = (calorieRect.getTop() + calorieRect.getBottom()) / 2
				- calorieScaleContainer.getTop();
		ObjectAnimator.ofInt(calorieCover, "bottom", startY, endY)
				.setDuration(500).start();

		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, endY
				- startY);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LayoutParams pointerParams = (LayoutParams) caloriePointer
						.getLayoutParams();
				// Once the translation ends, the pointer is parked for good at the top margin
				// recorded in initView.
				pointerParams.topMargin = caloriePointerDefaultTopmargin;
				caloriePointer.setLayoutParams(pointerParams);
				calorieCover.setLayoutParams(calorieCover.getLayoutParams());
			}
		});
		caloriePointer.startAnimation(animation);
		targetCalorie = Constant.CALORIE_SCALE[calorieScale][3];
		calorieBubbleValue
				.setText(String
						.valueOf(Constant.CALORIE_SCALE[calorieScale][3]));
		((LayoutParams) calorieCover.getLayoutParams()).height = rectTotalHeight / 2;
		// The cover's half height was written into its params without setLayoutParams, so the
		// layout only applies it when onAnimationEnd re-sets those params. The label colours,
		// however, are computed right away from that new height.
		updateCalorieScaleColor();
	}

	/**
	 * Places the cover, pointer and bubble at the middle of the rect without animation, and leaves
	 * targetCalorie alone, so callers set it themselves. Example: a 300 px rect with top 40 gives
	 * a cover of 150 and a pointer top of 190 - h/2.
	 */
	private void resetCalorieScale() {
		LayoutParams coverParams = (LayoutParams) calorieCover
				.getLayoutParams();
		coverParams.height = rectTotalHeight / 2;
		calorieCover.setLayoutParams(coverParams);

		LayoutParams pointerParams = (LayoutParams) caloriePointer
				.getLayoutParams();
		pointerParams.topMargin = yRectViewTop + rectTotalHeight / 2
				- pointerParams.height / 2;
		caloriePointer.setLayoutParams(pointerParams);
		calorieBubbleValue
				.setText(String
						.valueOf(Constant.CALORIE_SCALE[calorieScale][3]));
	}

	/**
	 * go to page 2 - weight
	 */
	private void gotoPageWeight() {
		// Runs after a figure is released. It disables both figures, fades out the other sex's
		// figure, swaps the sex-symbol bubble for the value bubble in kg, scrolls the ruler to the
		// current weight, and shows the weight page and button bar.
		currPage = PAGE_WEIGHT;
		titleView.setText("体 重");
		femaleBodyButton.setEnabled(false);
		maleBodyButton.setEnabled(false);

		switch (sex) {
		case FEMALE:
			maleContainer.startAnimation(fadeOut);
			maleContainer.setVisibility(View.INVISIBLE);
			sexSymbolBubbleFemale.startAnimation(fadeOut);
			sexSymbolBubbleFemale.setVisibility(View.INVISIBLE);
			tvBubbleFemale.startAnimation(fadeIn);
			tvBubbleFemale.setVisibility(View.VISIBLE);
			tvValueFemale.setText(String.valueOf(Math.round(weight)));
			tvUnitFemale.setText("kg");
			viewToMove = femaleContainer;
			break;
		case MALE:
			femaleContainer.startAnimation(fadeOut);
			femaleContainer.setVisibility(View.INVISIBLE);
			sexSymbolBubbleMale.startAnimation(fadeOut);
			sexSymbolBubbleMale.setVisibility(View.INVISIBLE);
			tvBubbleMale.startAnimation(fadeIn);
			tvBubbleMale.setVisibility(View.VISIBLE);
			tvValueMale.setText(String.valueOf(Math.round(weight)));
			tvUnitMale.setText("kg");
			viewToMove = maleContainer;
			break;
		}

		// Inverse of the conversion in onScrollChanged: offset = (weight - 30) / 180 * track px.
		// For 50 kg, with dip2px returning 1358, this is 20 / 180 * 1358 ≈ 150.
		int scrollWidth = (int) ((weight - WEIGHT_SCALE_MIN)
				/ 180F * DensityUtil.dip2px(
				this, WEIGHT_SCROLLVIEW_LEN));

		// 滚动到当前体重的位置
		weightScrollView.post(new WeightRunnable(scrollWidth));

		weightContainer.startAnimation(fadeIn);
		weightContainer.setVisibility(View.VISIBLE);
		btnContainer.startAnimation(fadeIn);
		btnContainer.setVisibility(View.VISIBLE);

		// Slides the chosen figure to (0, 60 dp) in its parent; moveView commits that position
		// when the animation ends.
		moveView(viewToMove, new Point(0, DensityUtil.dip2px(this, 60)));
	}

	/**
	 * Reverses gotoPageWeight. Both figures are re-enabled, the other figure and the symbol bubble
	 * come back, and the chosen figure returns to its side spot: left for female, right for male.
	 * sex, weight and height keep their values until a figure is released again.
	 */
	private void backtoPageSex() {
		currPage = PAGE_SEX;
		titleView.setText("性 别");
		femaleBodyButton.setEnabled(true);
		maleBodyButton.setEnabled(true);

		switch (sex) {
		case FEMALE:
			maleContainer.startAnimation(fadeIn);
			maleContainer.setVisibility(View.VISIBLE);
			sexSymbolBubbleFemale.startAnimation(fadeIn);
			sexSymbolBubbleFemale.setVisibility(View.VISIBLE);
			tvBubbleFemale.startAnimation(fadeOut);
			tvBubbleFemale.setVisibility(View.INVISIBLE);
			moveView(viewToMove,
					new Point(-DensityUtil.dip2px(this, 70), DensityUtil.dip2px(
							this, 80)));

			break;
		case MALE:
			femaleContainer.startAnimation(fadeIn);
			femaleContainer.setVisibility(View.VISIBLE);
			sexSymbolBubbleMale.startAnimation(fadeIn);
			sexSymbolBubbleMale.setVisibility(View.VISIBLE);
			tvBubbleMale.startAnimation(fadeOut);
			tvBubbleMale.setVisibility(View.INVISIBLE);
			moveView(viewToMove,
					new Point(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(
							this, 80)));

			break;
		}
		weightContainer.startAnimation(fadeOut);
		weightContainer.setVisibility(View.INVISIBLE);
		btnContainer.startAnimation(fadeOut);
		btnContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Switches the bubble to cm, scrolls the vertical ruler to the current height, and hides the
	 * sex stage and the weight page.
	 */
	private void gotoPageHeight() {
		currPage = PAGE_HEIGHT;
		titleView.setText("身 高");

		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(Math.round(height)));
			tvUnitFemale.setText("cm");
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(Math.round(height)));
			tvUnitMale.setText("cm");
			break;
		}

		// scale is centimetres per pixel, and offset = (240 - height) / scale. For 175 cm, with
		// dip2px returning 1133, this is 65 / 150 * 1133 ≈ 490.
		float scale = 150F
				/ DensityUtil.dip2px(this, HEIGHT_SCROLLVIEW_LEN);
		int scrollHeight = (int) ((HEIGHT_SCALE_MAX - height) / scale);

		// 滚动到当前身高的位置
		heightScrollView.post(new HeightRunnable(scrollHeight));

		stageContainer.startAnimation(fadeOut);
		stageContainer.setVisibility(View.INVISIBLE);
		weightContainer.startAnimation(fadeOut);
		weightContainer.setVisibility(View.INVISIBLE);
		heightContainer.startAnimation(fadeIn);
		heightContainer.setVisibility(View.VISIBLE);

		moveView(viewToMove, new Point(-DensityUtil.dip2px(this, 25),
				DensityUtil.dip2px(this, 75)));
	}

	/**
	 * Shows the stage and the kg bubble again. The weight ruler keeps its scroll position, so
	 * weight is unchanged.
	 */
	private void backtoPageWeight() {
		currPage = PAGE_WEIGHT;
		titleView.setText("体 重");
		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(Math.round(weight)));
			tvUnitFemale.setText("kg");
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(Math.round(weight)));
			tvUnitMale.setText("kg");
			break;
		}

		stageContainer.startAnimation(fadeIn);
		stageContainer.setVisibility(View.VISIBLE);
		weightContainer.startAnimation(fadeIn);
		weightContainer.setVisibility(View.VISIBLE);
		heightContainer.startAnimation(fadeOut);
		heightContainer.setVisibility(View.INVISIBLE);
		moveView(viewToMove, new Point(0, DensityUtil.dip2px(this, 60)));
	}

	/**
	 * initBirthday runs on every visit and rebuilds the wheels from the stored birthday, so coming
	 * back here shows the earlier choice.
	 */
	private void gotoPageBirthday() {
		currPage = PAGE_BIRTHDAY;
		titleView.setText("年 龄");
		// 车轮设置
		initBirthday();

		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(age));
			tvUnitFemale.setText("岁");
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(age));
			tvUnitMale.setText("岁");
			break;
		}

		heightContainer.startAnimation(fadeOut);
		heightContainer.setVisibility(View.INVISIBLE);
		birthdayContainer.startAnimation(fadeIn);
		birthdayContainer.setVisibility(View.VISIBLE);

		moveView(viewToMove, new Point(0, DensityUtil.dip2px(this, 60)));
	}

	private void backtoPageHeight() {
		currPage = PAGE_HEIGHT;
		titleView.setText("身 高");
		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(Math.round(height)));
			tvUnitFemale.setText("cm");
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(Math.round(height)));
			tvUnitMale.setText("cm");
			break;
		}

		heightContainer.startAnimation(fadeIn);
		heightContainer.setVisibility(View.VISIBLE);
		birthdayContainer.startAnimation(fadeOut);
		birthdayContainer.setVisibility(View.INVISIBLE);
		moveView(viewToMove, new Point(-DensityUtil.dip2px(this, 25),
				DensityUtil.dip2px(this, 75)));

	}

	/**
	 * Highlights the stored habit's icon in the sex's colour and shows its text in the bubble with
	 * no unit. Arriving from the birthday page therefore shows the previous choice.
	 */
	private void gotoPageHabit() {
		currPage = PAGE_HABIT;
		titleView.setText("运动习惯");
		tvHabitDesc.setText(HABIT_DESC_TEXT[habit]);
		switch (sex) {
		case FEMALE:
			switch (habit) {
			case HABIT_0:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_f_selected);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_1:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_f_selected);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_2:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_f_selected);
				break;
			}
			tvValueFemale.setText(HABIT_TEXT[habit]);
			tvUnitFemale.setText("");
			break;
		case MALE:
			switch (habit) {
			case HABIT_0:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_m_selected);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_1:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_m_selected);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_2:
				habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
				habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
				habit2.setBackgroundResource(R.drawable.settings_habit_2_m_selected);
				break;
			}
			tvValueMale.setText(HABIT_TEXT[habit]);
			tvUnitMale.setText("");
			break;
		}

		birthdayContainer.startAnimation(fadeOut);
		birthdayContainer.setVisibility(View.INVISIBLE);
		habitContainer.startAnimation(fadeIn);
		habitContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The wheels keep their position; only the bubble switches back to the stored age in years.
	 */
	private void backtoPageBirthday() {
		currPage = PAGE_BIRTHDAY;
		titleView.setText("年 龄");
		switch (sex) {
		case FEMALE:
			tvValueFemale.setText(String.valueOf(age));
			tvUnitFemale.setText("岁");
			break;
		case MALE:
			tvValueMale.setText(String.valueOf(age));
			tvUnitMale.setText("岁");
			break;
		}

		birthdayContainer.startAnimation(fadeIn);
		birthdayContainer.setVisibility(View.VISIBLE);
		habitContainer.startAnimation(fadeOut);
		habitContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Computes BMI from the current weight and height, greys all six figures for the sex, colours
	 * the one for its band, hides the value bubble and moves the pointer under the chosen figure.
	 */
	private void gotoPageBMI() {
		currPage = PAGE_BMI;
		titleView.setText("体测报告");
		float bmi = getBMI(this.weight, this.height);

		switch (sex) {
		case FEMALE:
			bodyShape0.setImageResource(R.drawable.settings_bmi_body_shape_f_0_gray);
			bodyShape1.setImageResource(R.drawable.settings_bmi_body_shape_f_1_gray);
			bodyShape2.setImageResource(R.drawable.settings_bmi_body_shape_f_2_gray);
			bodyShape3.setImageResource(R.drawable.settings_bmi_body_shape_f_3_gray);
			bodyShape4.setImageResource(R.drawable.settings_bmi_body_shape_f_4_gray);
			bodyShape5.setImageResource(R.drawable.settings_bmi_body_shape_f_5_gray);

			// Each band includes its lower bound: below 18.5 is 0, below 24 is 1, below 27 is 2,
			// below 30 is 3, below 40 is 4, and everything else is 5. Example: 70 kg at 175 cm
			// gives 70 / 1.75² ≈ 22.9, band 1.
			if (bmi < 18.5f) {
				bodyShape = BODY_SHAPE_0;
				bodyShape0
						.setImageResource(R.drawable.settings_bmi_body_shape_f_0_color);
			} else if (bmi >= 18.5f && bmi < 24f) {
				bodyShape = BODY_SHAPE_1;
				bodyShape1
						.setImageResource(R.drawable.settings_bmi_body_shape_f_1_color);
			} else if (bmi >= 24 && bmi < 27) {
				bodyShape = BODY_SHAPE_2;
				bodyShape2
						.setImageResource(R.drawable.settings_bmi_body_shape_f_2_color);
			} else if (bmi >= 27 && bmi < 30) {
				bodyShape = BODY_SHAPE_3;
				bodyShape3
						.setImageResource(R.drawable.settings_bmi_body_shape_f_3_color);
			} else if (bmi >= 30 && bmi < 40) {
				bodyShape = BODY_SHAPE_4;
				bodyShape4
						.setImageResource(R.drawable.settings_bmi_body_shape_f_4_color);
			} else {
				bodyShape = BODY_SHAPE_5;
				bodyShape5
						.setImageResource(R.drawable.settings_bmi_body_shape_f_5_color);
			}
			tvBubbleFemale.startAnimation(fadeOut);
			tvBubbleFemale.setVisibility(View.INVISIBLE);
			break;
		case MALE:
			bodyShape0.setImageResource(R.drawable.settings_bmi_body_shape_m_0_gray);
			bodyShape1.setImageResource(R.drawable.settings_bmi_body_shape_m_1_gray);
			bodyShape2.setImageResource(R.drawable.settings_bmi_body_shape_m_2_gray);
			bodyShape3.setImageResource(R.drawable.settings_bmi_body_shape_m_3_gray);
			bodyShape4.setImageResource(R.drawable.settings_bmi_body_shape_m_4_gray);
			bodyShape5.setImageResource(R.drawable.settings_bmi_body_shape_m_5_gray);

			if (bmi < 18.5f) {
				bodyShape = BODY_SHAPE_0;
				bodyShape0
						.setImageResource(R.drawable.settings_bmi_body_shape_m_0_color);
			} else if (bmi >= 18.5f && bmi < 24f) {
				bodyShape = BODY_SHAPE_1;
				bodyShape1
						.setImageResource(R.drawable.settings_bmi_body_shape_m_1_color);
			} else if (bmi >= 24 && bmi < 27) {
				bodyShape = BODY_SHAPE_2;
				bodyShape2
						.setImageResource(R.drawable.settings_bmi_body_shape_m_2_color);
			} else if (bmi >= 27 && bmi < 30) {
				bodyShape = BODY_SHAPE_3;
				bodyShape3
						.setImageResource(R.drawable.settings_bmi_body_shape_m_3_color);
			} else if (bmi >= 30 && bmi < 40) {
				bodyShape = BODY_SHAPE_4;
				bodyShape4
						.setImageResource(R.drawable.settings_bmi_body_shape_m_4_color);
			} else {
				bodyShape = BODY_SHAPE_5;
				bodyShape5
						.setImageResource(R.drawable.settings_bmi_body_shape_m_5_color);
			}
			tvBubbleMale.startAnimation(fadeOut);
			tvBubbleMale.setVisibility(View.INVISIBLE);
			break;
		}
		// Rounded to a whole number, so 22.9 shows as 23.
		tvBMIValue.setText(String.format("%.0f", bmi));
		// Depends on sex being FEMALE or MALE, since only those branches assign bodyShape.
		tvBMIShape.setText(BODY_SHAPE_TEXT[bodyShape]);

		habitContainer.startAnimation(fadeOut);
		habitContainer.setVisibility(View.INVISIBLE);
		bmiContainer.startAnimation(fadeIn);
		bmiContainer.setVisibility(View.VISIBLE);

		moveToBodyShape(bodyShape);
		moveView(viewToMove, new Point(-DensityUtil.dip2px(this, 80),
				DensityUtil.dip2px(this, 60)));
	}

	/**
	 * Moves the Body Shape Pointer back to its initial position.
	 */
	private void initBodyShapePointer() {
		// The pointer's resting spot is a left margin of 340 dp. The animation covers the distance
		// from its current left, and onAnimationEnd then writes that margin so the position sticks
		// after clearAnimation.
		float dstX = DensityUtil.dip2px(context, 340) - bodyShapePointer.getLeft();

		TranslateAnimation anim = new TranslateAnimation(0, dstX, 0, 0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(500);
		anim.setRepeatCount(0);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bodyShapePointer.clearAnimation();
				LayoutParams lp = (LayoutParams) bodyShapePointer
						.getLayoutParams();
				lp.leftMargin = DensityUtil.dip2px(context, 340);
				bodyShapePointer.setLayoutParams(lp);
			}
		});
		bodyShapePointer.startAnimation(anim);
	}

	/**
	 * set Body Shape Pointer position. with animation
	 * 
	 * @param bodyShape
	 *            value: 0,1,2,3,4,5
	 */
	private void moveToBodyShape(int bodyShape) {
		// The target left edge is bodyShape * 60 + 20 dp, so band 1 gives 80 dp. The pointer is
		// translated from its current left, and on end dstX becomes its leftMargin.
		final int dstX = DensityUtil.dip2px(this, (bodyShape * 60f) + 30f - 10F);
		float dx = dstX - bodyShapePointer.getLeft();

		TranslateAnimation anim = new TranslateAnimation(0, dx, 0, 0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(500);
		anim.setRepeatCount(0);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bodyShapePointer.clearAnimation();
				LayoutParams lp = (LayoutParams) bodyShapePointer
						.getLayoutParams();
				lp.leftMargin = dstX;
				bodyShapePointer.setLayoutParams(lp);
			}
		});
		bodyShapePointer.startAnimation(anim);
	}

	/**
	 * Brings back the value bubble and the habit page and parks the BMI pointer; bodyShape is
	 * recomputed on the next visit to the BMI page.
	 */
	private void backtoPageHabit() {
		currPage = PAGE_HABIT;
		titleView.setText("运动习惯");

		switch (sex) {
		case FEMALE:
			tvBubbleFemale.startAnimation(fadeIn);
			tvBubbleFemale.setVisibility(View.VISIBLE);
			break;
		case MALE:
			tvBubbleMale.startAnimation(fadeIn);
			tvBubbleMale.setVisibility(View.VISIBLE);
			break;
		}

		habitContainer.startAnimation(fadeIn);
		habitContainer.setVisibility(View.VISIBLE);
		bmiContainer.startAnimation(fadeOut);
		bmiContainer.setVisibility(View.INVISIBLE);

		initBodyShapePointer();
		moveView(viewToMove, new Point(0, DensityUtil.dip2px(this, 60)));
	}

	/**
	 * Relabels both buttons for the last page, derives the calorie row from age through Utils,
	 * refills the seven labels and resets the target to column 3. The cover and pointer keep their
	 * current layout; resetCalorieScale in reTest returns them to the middle.
	 */
	private void gotoPageCalorie() {
		currPage = PAGE_CALORIE;
		titleView.setText("每日运动目标");
		prevButton.setText("重新检测");
		nextButton.setText("完 成");
		calorieScale = Utils.getCalorieScaleFromAge(age);

		for (int i = 0; i < 7; i++) {
			calorieScaleViews[i].setText(String
					.valueOf(Constant.CALORIE_SCALE[calorieScale][i]));
		}

		targetCalorie = Constant.CALORIE_SCALE[calorieScale][3];
		calorieBubbleValue
				.setText(String
						.valueOf(Constant.CALORIE_SCALE[calorieScale][3]));
		switch (sex) {
		case FEMALE:
			calorieBubbleContainer
					.setBackgroundResource(R.drawable.settings_calorie_bubble_bg_f);
			break;
		case MALE:
			calorieBubbleContainer
					.setBackgroundResource(R.drawable.settings_calorie_bubble_bg_m);
			break;
		}

		bmiContainer.startAnimation(fadeOut);
		bmiContainer.setVisibility(View.INVISIBLE);
		calorieContainer.startAnimation(fadeIn);
		calorieContainer.setVisibility(View.VISIBLE);
		calorieBubbleContainer.startAnimation(fadeIn);
		calorieBubbleContainer.setVisibility(View.VISIBLE);
		updateCalorieScaleColor();
		initBodyShapePointer();
	}

	/**
	 * Builds the calorie page straight from the logged-in user. Sex and birthday from
	 * ApplicationData give the age and the row, and the stored appTarget places the cover and
	 * pointer. The chosen figure is shown still with fixed translations instead of moveView.
	 */
	@SuppressLint("NewApi")
	private void gotoPageCalorieTarget() {
		currPage = PAGE_CALORIE;
		titleView.setText("每日运动目标");

		// prepare views
		sexContainer = (AbsoluteLayout) findViewById(R.id.sex_container);
		stageContainer.setVisibility(View.INVISIBLE);

		User user = ApplicationData.getInstance().getUser();
		this.sex = user.getGenderCode();
		this.birthday = (user.getBirthday());
		this.age = TimeUtil.parseAgeFromBirthday(birthday);
		calorieScale = Utils.getCalorieScaleFromAge(age);

		for (int i = 0; i < 7; i++) {
			calorieScaleViews[i].setText(String
					.valueOf(Constant.CALORIE_SCALE[calorieScale][i]));
		}

		// When no appTarget is stored, the row's column 3 value is used, which always passes the
		// range check below.
		targetCalorie = MCSharePreference.getInt("appTarget",
				Constant.CALORIE_SCALE[calorieScale][3]);
		Logger2.logInfo(TAG, "calorie saved in SP is: " + targetCalorie);

		// Only a stored value within the row's range is drawn. Anything else is logged and
		// replaced by column 3, and resetCalorieScale centres the scale.
		if (targetCalorie >= Constant.CALORIE_SCALE[calorieScale][0]
				&& targetCalorie <= Constant.CALORIE_SCALE[calorieScale][6]) {
			calorieBubbleValue.setText(String.valueOf(targetCalorie));

			// Inverse of the touch formula: cover = rect - rect * (target - min) / (max - min).
			// With rect 300, min 200, max 800 and target 500, this is 300 - 150 = 150, half way
			// down.
			int coverHeight = rectTotalHeight
					- (rectTotalHeight * (targetCalorie - Constant.CALORIE_SCALE[calorieScale][0]) / (Constant.CALORIE_SCALE[calorieScale][6] - Constant.CALORIE_SCALE[calorieScale][0]));
			LayoutParams coverParams = (LayoutParams) calorieCover
					.getLayoutParams();
			coverParams.height = coverHeight;
			calorieCover.setLayoutParams(coverParams);

			LayoutParams pointerParams = (LayoutParams) caloriePointer
					.getLayoutParams();
			pointerParams.topMargin = yRectViewTop + coverHeight
					- pointerParams.height / 2;
			caloriePointer.setLayoutParams(pointerParams);
		} else {
			Logger2.logError(TAG, "error calorie data: " + targetCalorie);
			targetCalorie = Constant.CALORIE_SCALE[calorieScale][3];
			resetCalorieScale();
		}

		calorieBubbleContainer.setVisibility(View.VISIBLE);
		sexSymbolBubbleMale.setVisibility(View.GONE);
		sexSymbolBubbleFemale.setVisibility(View.GONE);

		switch (sex) {
		case FEMALE:
			tvBubbleFemale.setVisibility(View.INVISIBLE);
			calorieBubbleContainer
					.setBackgroundResource(R.drawable.settings_calorie_bubble_bg_f);
			viewToMove = femaleContainer;
			femaleContainer.setVisibility(View.VISIBLE);
			// The offsets are raw pixels set through setTranslation without animation, because
			// this page is reached without going through the earlier pages.
			femaleContainer.setTranslationX(-50);

			femaleBodyButton.setEnabled(false);
			maleContainer.setVisibility(View.GONE);
			break;
		case MALE:
			tvBubbleMale.setVisibility(View.INVISIBLE);
			calorieBubbleContainer
					.setBackgroundResource(R.drawable.settings_calorie_bubble_bg_m);
			viewToMove = maleContainer;
			maleContainer.setVisibility(View.VISIBLE);

			maleBodyButton.setEnabled(false);
			maleContainer.setTranslationY(50);
			maleContainer.setTranslationX(-300);
			femaleContainer.setVisibility(View.GONE);
			break;
		}

		calorieContainer.setVisibility(View.VISIBLE);
		calorieBubbleContainer.setVisibility(View.VISIBLE);
		updateCalorieScaleColor();
		initBodyShapePointer();
	}

	/**
	 * Returns to the sex page. It replays the backward animations for the chosen sex, restores the
	 * button labels, habit icons and calorie scale, then clears every collected value.
	 */
	private void reTest() {
		currPage = PAGE_SEX;
		titleView.setText("性 别");
		prevButton.setText("上一步");
		nextButton.setText("下一步");
		femaleBodyButton.setEnabled(true);
		maleBodyButton.setEnabled(true);

		calorieBubbleContainer.startAnimation(fadeOut);
		calorieBubbleContainer.setVisibility(View.INVISIBLE);
		calorieContainer.startAnimation(fadeOut);
		calorieContainer.setVisibility(View.INVISIBLE);
		btnContainer.startAnimation(fadeOut);
		btnContainer.setVisibility(View.INVISIBLE);
		stageContainer.startAnimation(fadeIn);
		stageContainer.setVisibility(View.VISIBLE);

		switch (sex) {
		case FEMALE:
			maleContainer.startAnimation(fadeIn);
			maleContainer.setVisibility(View.VISIBLE);
			sexSymbolBubbleFemale.startAnimation(fadeIn);
			sexSymbolBubbleFemale.setVisibility(View.VISIBLE);
			moveView(femaleContainer,
					new Point(-DensityUtil.dip2px(this, 70), DensityUtil.dip2px(
							this, 80)));
			break;
		case MALE:
			femaleContainer.startAnimation(fadeIn);
			femaleContainer.setVisibility(View.VISIBLE);
			sexSymbolBubbleMale.startAnimation(fadeIn);
			sexSymbolBubbleMale.setVisibility(View.VISIBLE);
			moveView(maleContainer,
					new Point(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(
							this, 80)));
			break;
		}
		habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
		resetCalorieScale();

		// The values are cleared only after the switch above, which still needs the old sex to
		// know which figure to move back.
		this.sex = NONE;
		this.weight = 0F;
		this.height = 0F;
		this.birthday = DEFAULT_BIRTHDAY;
		this.age = DEFAULT_AGE;
		this.calorieScale = 1;
		this.habit = HABIT_1; // default is 偶尔运动
		this.bodyShape = NONE;

	}

	/**
	 * 完成
	 */
	private void complete() {
		// The target is saved before branching, so every mode gets this save; FROM_TARGET_CALORIE
		// gets nothing else here.
		MCSharePreference.put("appTarget", targetCalorie); // 保存应用中的目标
		switch (from) {
		case FROM_REGISTER:
		case FROM_SETTING:
		case FROM_ADD_INFO:
			// The profile upload runs off the UI thread behind a progress dialog. An MCException
			// reaches a toast through publishProgress and returns false, which leaves the activity
			// open.
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected void onPreExecute() {
					ProgressDialogUtil
							.showProgress("正在提交...", context);
				}
	
				@Override
				protected Boolean doInBackground(Object... params) {
					try {
						// The int casts truncate weight and height, so 69.9 kg is sent as 69.
						UserMediator.updateBodyProfile(sex, birthday, (int) weight, (int) height);
						return true;
					} catch (MCException e) {
						e.printStackTrace();
						publishProgress(e.getMessage());
						return false;
					}
				}
	
				@Override
				protected void onProgressUpdate(String[] values) {
					ToastUtil.showShortToast(values[0], context);
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					ProgressDialogUtil.dismissProgress();
					if (result) {
						boolean isTargetSynced = MCSharePreference.getBoolean(
								"isTargetSynced", false);
						int braceletTarget = MCSharePreference.getInt("braceletTarget", 0);
						// 目标值与手环中的一致即为已同步
						isTargetSynced = (targetCalorie == braceletTarget);
						// The flag is stored as the result of comparing the new target with the
						// bracelet's stored target, not as the value read above.
						MCSharePreference.put("isTargetSynced",
								isTargetSynced);
	
						switch (from) {
						// After registration, the home page starts and SysApplication closes the
						// activities it tracks. From settings, the caller gets RESULT_OK instead.
						case FROM_REGISTER:
							startActivity(new Intent(context,
									HomepageActivity.class));
							SysApplication.getInstance().exit();
							finish();
							break;
						case FROM_SETTING:
							setResult(Activity.RESULT_OK);
							finish();
							break;
						case FROM_ADD_INFO:
							startActivity(new Intent(context,
									HomepageActivity.class));
							finish();
							break;
						default:
							break;
						}
					}
				}
			}.execute();
			break;
		case FROM_VISITOR:
			// Visitors skip the server upload; only gender and birthday go to UserMediator before
			// every activity on the stack is finished.
			UserMediator.setGenderAndBirthday(sex, birthday);
			startActivity(new Intent(context, HomepageActivity.class));
			ActivityStack.finishAll();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns kg per square metre, with the height converted from cm first. Float division never
	 * throws: a height of 0 gives Infinity, or NaN when weight is also 0, and both land in the
	 * last band.
	 */
	private float getBMI(float weight, float height) {
		float meter = (float) (height / 100F);
		return (float) (weight / (meter * meter)); // BMI
	}

	/**
	 * Animates a view from its laid-out left and top to the point p, then MyAnimationListener
	 * replaces its params with AbsoluteLayout params at p. The translation alone would snap back,
	 * so the view's parent must accept AbsoluteLayout params. Example: a view at (100, 200) moved
	 * to (0, 120) is translated by (-100, -80).
	 */
	public void moveView(View view, Point p) {
		float x0 = view.getLeft();
		float y0 = view.getTop();
		float x1 = p.x;
		float y1 = p.y;
		float dx = x1 - x0;
		float dy = y1 - y0;
		TranslateAnimation anim = new TranslateAnimation(0, dx, 0, dy);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(500);
		anim.setRepeatCount(0);
		anim.setAnimationListener(new MyAnimationListener(context, view,
				(int) x1, (int) y1));
		view.startAnimation(anim);
	}

	/**
	 * This is the scrollview listener lister method, for any scrollview which
	 * implements MagicScrollViewListener 针对所有需要监听的scrollview作处理
	 */
	@Override
	public void onScrollChanged(MagicHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		Logger2.logInfo(TAG, "onScrollChanged");
		if (scrollView == weightScrollView) {
			weightScrollView.scrollTo(x, y);
			// Converts the horizontal offset to kg as 30 + 180 * x / track px and shows it rounded
			// in the sex's bubble, so offset 0 reads 30 kg. Events from other horizontal scroll
			// views are ignored.
			float trackFraction = x
					/ (float) DensityUtil.dip2px(this, WEIGHT_SCROLLVIEW_LEN);
			weight = 180F * trackFraction
					+ WEIGHT_SCALE_MIN;

			Logger2.logInfo(TAG, "weight = " + weight);

			String value = String.valueOf(Math.round(weight));
			switch (sex) {
			case FEMALE:
				tvValueFemale.setText(value);
				tvValueFemale.invalidate();
				break;
			case MALE:
				tvValueMale.setText(value);
				tvValueMale.invalidate();
				break;
			}
		}
	}

	/**
	 * This is the scrollview listener lister method, for any scrollview which
	 * implements MagicScrollViewListener 针对所有需要监听的scrollview作处理
	 */
	@Override
	public void onScrollChanged(MagicVerticalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		Logger2.logInfo(TAG, "onScrollChanged");
		if (scrollView == heightScrollView) {
			heightScrollView.scrollTo(x, y);
			// Height falls as the offset grows: 240 - 150 * y / track px. Offset 0 is 240 cm, and
			// with dip2px returning 1133, y 490 gives about 175.
			height = HEIGHT_SCALE_MAX
					- 150F
					/ DensityUtil.dip2px(this, HEIGHT_SCROLLVIEW_LEN) * y;

			Logger2.logInfo(TAG, "height = " + height);

			String value = String.valueOf(Math.round(height));
			switch (sex) {
			case FEMALE:
				tvValueFemale.setText(value);
				tvValueFemale.invalidate();
				break;
			case MALE:
				tvValueMale.setText(value);
				tvValueMale.invalidate();
				break;
			}
		}
	}

	/**
	 * @return true if target calories have been synced with bracelet
	 */
	private boolean checkTargetSyncStatus() {
		// Counts as synced only when the on-screen target, the stored appTarget and the bracelet's
		// stored target all agree. The answer is written back to isTargetSynced, so each call also
		// updates that preference.
		boolean isTargetSynced = MCSharePreference.getBoolean(
				"isTargetSynced", true);
		int braceletTarget = MCSharePreference.getInt("braceletTarget", 0);
		int appTarget = MCSharePreference.getInt("appTarget", 0);
		isTargetSynced = targetCalorie == braceletTarget
				&& appTarget == braceletTarget;
		MCSharePreference.put("isTargetSynced", isTargetSynced);
		return isTargetSynced;
	}

	/**
	 * Acts only in the target mode. After an exit dialog, RESULT_CODE_EXIT stores the current
	 * target and finishes, RESULT_CODE_SYNC_SUCCESS just finishes, and any other code keeps the
	 * page open. Results from the sync dialog change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (from == FROM_TARGET_CALORIE) {
			switch (requestCode) {
			case REQUEST_CODE_EXIT:
				switch (resultCode) {
				case RESULT_CODE_EXIT:
					MCSharePreference.put("appTarget", targetCalorie);
					finish();
					break;

				case RESULT_CODE_SYNC_SUCCESS:
					finish();
					break;
				}
				break;

			case REQUEST_CODE_SYNC:
				switch (resultCode) {
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Carries a precomputed offset into a posted scroll, so scrollTo runs from the message queue
	 * after the current event handling finishes. y stays 0 for the horizontal ruler.
	 */
	class WeightRunnable implements Runnable {
		private int dstX;

		WeightRunnable(int dstX) {
			this.dstX = dstX;
		}

		@Override
		public void run() {
			weightScrollView.scrollTo(dstX, 0);
		}
	}

	/**
	 * Same as WeightRunnable for the vertical ruler, with x kept at 0.
	 */
	class HeightRunnable implements Runnable {
		private int dstY;

		HeightRunnable(int dstY) {
			this.dstY = dstY;
		}

		@Override
		public void run() {
			heightScrollView.scrollTo(0, dstY);
		}
	}

	/**
	 * 移动动画监听器<br/>
	 * 1.清除view的动画。<br/>
	 * 2.为view添加layout_param.
	 */
	class MyAnimationListener implements AnimationListener {
		private Activity context;
		private View view;
		private int x;
		private int y;

		MyAnimationListener(Activity context, View view, int x, int y) {
			this.context = context;
			this.view = view;
			this.x = x;
			this.y = y;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// clearAnimation first drops the finished translation, so the new params alone decide
			// where the view is drawn. The current width and height are kept, and x and y become
			// the absolute position.
			view.clearAnimation();
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(view.getWidth(), view.getHeight(), x, y);
			view.setLayoutParams(params);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Numeric wheel adapter with size-20 sans-serif text. currentItem records the last index a
	 * view was requested for, and the constructor's current argument is kept in currentValue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
