/*
 * Shows the statistics and recorded route of a finished personal sport on a map page, then
 * captures the map as a bitmap so it can be shared or saved as a PNG. onCreate reads the sport, a
 * screenShot flag and a timestamp from the intent, then builds the views, sets up the map, fills
 * in the text fields and draws the route. The share button, and the back button when screenShot is
 * set, both call mapView.getCurrentMap(). The map listener hands the bitmap to onGetCurrentMap,
 * where shareRequested picks the path. The saving flag blocks new captures while a background task
 * runs.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.ScreenShot;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PersonalSportResultActivityV2 extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, MKMapViewListener {

	private ViewPager viewPager;
	private SportPagerAdapter pagerAdapter;
	private View dataPage;
	private View mapPage;
	private MapView mapView;
	private TextView timeText;
	private TextView speedText;
	private TextView kilometresText;
	private TextView caloriesText;
	private TextView mapDistanceText;
	private Context context;
	private ArrayList<View> pageViews;
	private ImageButton backButton;
	/**
	 * Comes from the intent; when true, back saves a map capture before closing instead of closing
	 * at once.
	 */
	private boolean screenShot;
	/**
	 * Used for distances under 1000 metres; plainFormat shows the kilometre value with no unit.
	 */
	private final String distanceFormat = "%sm";
	private final String plainFormat = "%s";
	private final String speedFormat = "%sKm/h";
	public final String fontTemplate = "<font >%s</font>";
	private final String highlightColor = "#ffa70b";
	private final int defaultCount = 10;
	/**
	 * Shared formatter; showStatistics caps it at two fraction digits, so 1234.567 m becomes
	 * 1.234567 km and shows as "1.23".
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private PersonalSport sport;
	/**
	 * Time of the last click that onClick accepted; used for its 800 ms debounce.
	 */
	private long lastClickTime;
	/**
	 * Taken from the intent and used in the saved file name, so saving the same sport again writes
	 * to the same path.
	 */
	private long currentTime;
	/**
	 * Set in each task's onPreExecute and cleared when the task finishes; handleBack and the share
	 * click return early while it is true.
	 */
	private boolean saving = false;
	/**
	 * Decides in onGetCurrentMap whether the captured bitmap is shared or saved to a file. It is
	 * cleared once the share image task finishes.
	 */
	private volatile boolean shareRequested = false;

	private void initViews() {


		backButton = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText("运动结果");
		backButton.setOnClickListener(this);
		ImageButton shareButton = (ImageButton) findViewById(R.id.next);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.sel_btn_share);
		shareButton.setOnClickListener(this);


		// 将要分页显示的View装入数组中
		LayoutInflater inflater = LayoutInflater.from(this);
		//截图view
		mapPage = inflater.inflate(R.layout.ps_result_map, null);
		//数据句型图
		dataPage = inflater.inflate(R.layout.ps_start_data_graphic, null);
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Only the map page goes into the pager, so the pager holds a single page.
		pageViews.add(mapPage);

		// 设置ViewPager的适配器
		pagerAdapter = new SportPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);

		// These fields are found on mapPage, so showStatistics only works after initViews has run.
		mapDistanceText = (TextView) mapPage.findViewById(R.id.map_distance);
		timeText = (TextView) mapPage.findViewById(R.id.map_time);
		speedText = (TextView) mapPage.findViewById(R.id.map_speed);

		kilometresText = (TextView) mapPage
				.findViewById(R.id.result_kilometres);
		caloriesText = (TextView) mapPage.findViewById(R.id.result_calories);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ps_result_v2);
		context = this;
		Intent intent = getIntent();
		// showStatistics and drawRoute dereference sport without a check, so this extra must be
		// present.
		sport = (PersonalSport) intent.getSerializableExtra("personalSport");
		screenShot = intent.getBooleanExtra("screenShot", false);
		currentTime = intent.getLongExtra("currentTime", 0l);

		// The order matters: initMap needs mapPage, and drawRoute needs mapView from initMap.
		initViews();
		initMap();
		showStatistics();
		drawRoute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 处理返回事件， 如果是转屏过来则调用MapView.getCurrentMap()动作， 如果是默认调用返回事件关闭本身活动
	 */
	private void handleBack() {
		if (screenShot) {
			// Ignores back while a save or share task runs, so only one capture is in progress at
			// a time.
			if (saving)
				return;
			// The bitmap arrives later in onGetCurrentMap; unless a share was requested it takes
			// the save path, which finishes the activity when done.
			mapView.getCurrentMap();
		} else {
			finishWithAnimation();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through onClick, so it gets the same debounce and handleBack
		// logic as the on-screen button.
		backButton.performClick();
	}

	private void initMap() {
		mapView = (MapView) mapPage.findViewById(R.id.map);
		mapView.getController().setZoom(16);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(false);
		// Registers this activity as the map listener; without it, getCurrentMap would never reach
		// onGetCurrentMap.
		mapView.regMapViewListener(MainApplication.getInstance().mapManager,
				this);
	}

	private void showStatistics() {

		double distance = sport.getDistance();
		int count = sport.getTimeCount();
		int type = sport.getType();

		numberFormat.setMaximumFractionDigits(2);

		// Example: 800 m shows as "800m"; 1500 m shows as "1.5".
		if (distance < 1000) {
			mapDistanceText.setText(String.format(distanceFormat,
					numberFormat.format(distance)));
			kilometresText.setText(String.format(distanceFormat,
					numberFormat.format(distance)));
		} else {
			mapDistanceText.setText(String.format(plainFormat,
					numberFormat.format(distance / 1000)));
			kilometresText.setText(String.format(plainFormat,
					numberFormat.format(distance / 1000)));
		}
		timeText.setText(TimeUtil.formatBySecondCount(count));
		// Speed in km/h is km × 3600 ÷ seconds, e.g. 1500 m in 600 s gives 1.5 × 3600 / 600 = 9,
		// shown as "9Km/h". A count of zero makes this double division infinite or NaN.
		speedText.setText(String.format(speedFormat,
				numberFormat.format((distance / 1000 * 3600) / count)));

		// The same km/h value feeds the calorie formula, together with the user's weight and the
		// time count.
		double calorie = SportDataTransferUtil.calCalorie(type, ((distance / 1000 * 3600) / count),
				ApplicationData.getInstance().getUser().getWeight(), count);

		caloriesText.setText(numberFormat.format(calorie));

	}

	/**
	 * 绘制路线
	 */
	private void drawRoute() {
		String ps = sport.getPositions();
		// Positions are "a,b" pairs separated by ";". Each number is scaled by 1e6 and truncated
		// to an int, so "39.9,116.4" becomes GeoPoint(39900000, 116400000). An entry without a
		// comma, or with non-numeric text, throws here.
		String[] pm = ps.split(";");
		if (pm.length < 1)
			return;
		GeoPoint[] geoPoints = new GeoPoint[pm.length];
		for (int i = 0; i < pm.length; i++) {
			String p = pm[i];
			String[] pp = p.split(",");
			geoPoints[i] = new GeoPoint(
					(int) (Double.valueOf(pp[0]) * 1e6),
					(int) (Double.valueOf(pp[1]) * 1e6));

		}
		// The first and last parsed points become the start and end markers; with a single point,
		// both markers sit on it.
		GeoPoint st = geoPoints[0];
		GeoPoint en = geoPoints[geoPoints.length - 1];

		MKRoute route = new MKRoute();
		route.customizeRoute(st, en, geoPoints);
		RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
		routeOverlay.setData(route);

		routeOverlay.setStMarker(getResources().getDrawable(
				R.drawable.ps_result_start));
		routeOverlay.setEnMarker(getResources().getDrawable(
				R.drawable.ps_result_end));

		// 在mapView中添加Overlay，刷新地图 如果mapView中存在信的overlay则更新数据
		routeOverlay.animateTo();
		// Clearing first leaves this route as the only overlay; refresh then redraws the map.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(routeOverlay);
		mapView.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.destroy();
			// Set to null after destroy, so the null check prevents a second destroy.
			mapView = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClickMapPoi(MapPoi arg0) {
	}

	@Override
	public void onGetCurrentMap(Bitmap b) {
		// 调运ScreenShot工具类生成截图并分享
		if (shareRequested) {
			// Builds the share image off the UI thread. The share dialog opens only when
			// makeShareImage returns a non-null path.
			new AsyncTask<Bitmap, Void, String>() {
				@Override
				protected String doInBackground(Bitmap... params) {
					return createShareImage(params);
				}

				@Override
				protected void onPostExecute(String reultFile) {
					onShareImageReady(reultFile);
				}

				@Override
				protected void onPreExecute() {
					saving = true;
					ProgressDialogUtil.showProgress("正在准备图片...", context);
				}

				protected String createShareImage(Bitmap... ob) {
					return ScreenShot
							.makeShareImage(ob[0], context);
				}

				protected void onShareImageReady(String imagePath) {
					ProgressDialogUtil.dismissProgress();
					// Reset here so the next capture, such as a back-triggered one, takes the save
					// path.
					shareRequested = false;
					saving = false;
					if (imagePath != null) {
						ShareUtil.showShareDialogPS(
								PersonalSportResultActivityV2.this,
								imagePath);
					}
				}

			}.execute(b);
		}
		// 否则保存到本地文件系统中
		else {
			// Writes the PNG off the UI thread. For user id 7 and currentTime 1000 the path is
			// BASE_DATA_DIR + "/magic_7_1000.png", overwriting any file already there.
			new AsyncTask<Bitmap, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Bitmap... params) {
					return saveImage(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onSaveFinished(result);
				}

				@Override
				protected void onPreExecute() {
					saving = true;
					ProgressDialogUtil.showProgress("正在保存运动结果...", context);
				}

				protected Boolean saveImage(Bitmap... param) {
					Bitmap b = param[0];
					Boolean result;
					try {
						// 保存路径
						String imageFile = Constant.BASE_DATA_DIR + "/magic_"
								+ ApplicationData.getInstance().getUser().getId()
								+ "_" + currentTime + ".png";
						FileOutputStream fos = new FileOutputStream(imageFile);
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output.
						b.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
						result = true;
					} catch (FileNotFoundException e) {
						result = false;
						e.printStackTrace();
					} catch (IOException er) {
						result = false;
						er.printStackTrace();
					}
					return result;
				}

				protected void onSaveFinished(Boolean result) {
					ProgressDialogUtil.dismissProgress();
					if (result) {
						ToastUtil.showShortToast("保存运动结果成功！", context);
					} else {
						ToastUtil.showShortToast("保存运动结果失败！", context);
					}
					saving = false;
					// Finishes whether or not the save succeeded, so a back-triggered save always
					// closes the screen.
					finishWithAnimation();
				}
			}.execute(b);

		}
	}

	@Override
	public void onMapAnimationFinish() {
	}

	@Override
	public void onMapLoadFinish() {
	}

	@Override
	public void onMapMoveFinish() {
	}

	private void finishWithAnimation() {
		finish();
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// Accepted clicks update lastClickTime, ignored ones do not. Example: clicks at 1000, 1500
		// and 1900 ms are accepted, ignored (500 < 800) and accepted (900 ≥ 800).
		if (time - lastClickTime < 800)
			return;
		lastClickTime = time;
		switch (v.getId()) {
		// 返回
		case R.id.back:
			handleBack();
			break;
		case R.id.next:
			if (saving)
				return;
			// Must be set before getCurrentMap so that onGetCurrentMap sees the share request.
			shareRequested = true;
			mapView.getCurrentMap();
			break;
		}

	}

}
