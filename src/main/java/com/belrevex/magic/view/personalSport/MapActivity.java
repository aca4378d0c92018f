/*
 * Shows a Baidu map with the current-location marker, the run track read from the app data, and
 * the distance, elapsed time and average speed. A LocationClient reports a position every 1000 ms
 * in bd09ll coordinates. TrackLocationListener filters each fix, moves the location overlay, and
 * redraws the track whenever the position changes at microdegree resolution. This class only reads
 * the stored track and never adds points to it. The map recenters on the first accepted fix and
 * after each tap on the location icon.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.util.TimeUtil;

import java.text.NumberFormat;
import java.util.List;

public class MapActivity extends Activity implements View.OnClickListener {
	private ImageView locationIcon, backIcon;
	private TextView distanceText, timeText, speedText;
	/**
	 * Time of the last accepted tap, used by onClick to ignore taps within 800 ms.
	 */
	private long lastClickTime;

	// location
	LocationClient locationClient;
	/**
	 * Set by requestLocation and cleared once a fix has recentered the map; while set, a non-GPS
	 * fix is accepted.
	 */
	boolean locating;
	/**
	 * Position, in microdegrees, at which the track was last redrawn. It is compared with each new
	 * fix.
	 */
	GeoPoint lastPoint;

	/**
	 * The label line comes first and the value follows a line break. updateStats uses the meters
	 * form below 1000 and the km form otherwise.
	 */
	private final String distanceFormatMeters = "公里\n%sm";
	private final String distanceFormatKm = "公里\n%sKm";
	private final String speedFormat = "%sKm/h";
	private final String routeColor = "#ffa70b";
	private final int pathLimit = 5;
	/**
	 * Shared by every stats update; updateStats limits it to two fraction digits before each use.
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	// 百度地图实例
	// 定位图层
	LocationData locationData = null;
	public TrackLocationListener locationListener = new TrackLocationListener();
	MyLocationOverlay locationOverlay = null;
	MyLocationMapView mapView = null;
	private MapController mapController = null;

	/**
	 * True until the first accepted fix recenters the map.
	 */
	boolean firstLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_map_by_baidu);

		initViews();
		mapView = (MyLocationMapView) findViewById(R.id.map);

		mapController = mapView.getController();
		mapView.getController().setZoom(19f);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(false); // 隐藏缩放控件
		// 定位初始化
		locationClient = new LocationClient(this);

		// 定位数据初始化
		locationData = new LocationData();
		// 注册定位事件
		locationClient.registerLocationListener(locationListener);
		// 定位配置参数
		LocationClientOption locationOpt = new LocationClientOption();
		// 打开gps定位
		locationOpt.setOpenGps(true);
		// 设置坐标系为bd09ll --百度经纬度坐标
		locationOpt.setCoorType("bd09ll");
		// 定位间隔时间-单位ms
		locationOpt.setScanSpan(1000);
		// The scan span of 1000 ms makes the client report periodically instead of once.
		locationClient.setLocOption(locationOpt);
		// 启动定位
		locationClient.start();

		// 定位图层初始化
		locationOverlay = new MyLocationOverlay(mapView);
		// 设置定位数据
		locationOverlay.setData(locationData);
		// 添加定位图层
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.enableCompass(); // 修改定位数据后刷新图层生效
		mapView.refresh();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 定位图标
		locationIcon = (ImageView) findViewById(R.id.icon_location);
		backIcon = (ImageView) findViewById(R.id.icon_map_back);
		backIcon.setOnClickListener(this);
		locationIcon.setOnClickListener(this);

		distanceText = (TextView) findViewById(R.id.map_distance);
		timeText = (TextView) findViewById(R.id.map_time);
		speedText = (TextView) findViewById(R.id.map_speed);
	}

	/**
	 * 请求当前位置
	 */
	public void requestLocation() {
		// The flag is set before the request so the next accepted fix recenters and zooms, even if
		// it is not a GPS fix.
		locating = true;
		locationClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 画轨迹
	 */
	private void drawTrack() {
		// Stats are updated even when there are too few points to draw a route.
		updateStats();
		List<BDLocation> lstTrackPoint = MainApplication.getInstance().getAppData().getLocations();
		
		// A route needs separate start and end points, so at least two stored points are required.
		if (lstTrackPoint.size() >= 2){
			
			GeoPoint[] points = new GeoPoint[lstTrackPoint.size()];
			for (int i = 0; i < lstTrackPoint.size(); i++) {
				BDLocation location = lstTrackPoint.get(i);
				// Degrees are multiplied by 1e6 and truncated to the int microdegrees GeoPoint
				// takes, so 39.9151237 becomes 39915123.
				GeoPoint geoPoint = new GeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				points[i] = geoPoint;
			}
			drawRoute(points);
		}
		
	}

	public class TrackLocationListener implements BDLocationListener {
		// 接收异步返回的定位结果，参数是BDLocation类型参数。
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			
			//如果两个都小于1， 是不对的数据
			if ((location.getLatitude() < 1) && (location.getLongitude() < 1)){
				return ;
			}

			//只取locType == TypeGpsLocation的
			if (location.getLocType() != BDLocation.TypeGpsLocation){
				List<BDLocation>locartion = MainApplication.getInstance().getAppData().getLocations();
				// A non-GPS fix is dropped once the stored track has two or more points, unless
				// the user asked for a fix or no fix has been accepted yet.
				if(locartion.size() > 1 && !locating && !firstLocation){
					Log.e("MapActivity", "location.getLocType()   " + location.getLocType());
					return;	
				}
			}

			Log.i("MapActivity", "location " + location.getLatitude() + " " + location.getLongitude());
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();

			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locationData.accuracy = location.getRadius();

			locationData.direction = location.getDerect();
			// 更新定位数据
			locationOverlay.setData(locationData);
			// 更新图层数据执行刷新后生效
			if (mapView != null) {
				mapView.refresh();
			}

			GeoPoint nowPoint = new GeoPoint(
					(int) (locationData.latitude * 1E6),
					(int) (locationData.longitude * 1E6));
			Log.i("MapActivity", nowPoint + "");

			// On the first accepted fix, the baseline is the end of the stored track, so a redraw
			// happens only if the runner has moved from it. With no stored points the fix itself
			// is used, so nothing is drawn.
			if (lastPoint == null) {
				List<BDLocation> lstLocations = ApplicationData.getInstance().getLocations();
				if (lstLocations.size() > 0) {
					BDLocation lastLocation = lstLocations
							.get(lstLocations.size() - 1);
					MapActivity.this.lastPoint = new GeoPoint(
							(int) (lastLocation.getLatitude() * 1E6),
							(int) (lastLocation.getLongitude() * 1E6));
				} else {
					MapActivity.this.lastPoint = nowPoint;
				}
			}

			// samePoint compares exact microdegree values, so any change in the sixth decimal
			// place triggers a redraw.
			if (!samePoint(lastPoint, nowPoint)) {
				// 每当定位获得的位置数据改变，说明正在移动
				drawTrack();
				lastPoint = nowPoint;
			}

			// 如果是手动点击的或者是第一次，自动跳转到当前地图的中心位置
			if (locating || firstLocation) {
				Log.d("LocationOverlay",
						"receive location, animate to it");
				 mapView.getController().setZoom(19f);
				mapController.animateTo(nowPoint);
				locating = false;
				firstLocation = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

		/**
		 * Both arguments must be non-null; lastPoint is always set above before this is called.
		 */
		private boolean samePoint(GeoPoint p1, GeoPoint p2) {
			return p1.getLatitudeE6() == p2.getLatitudeE6()
					&& p1.getLongitudeE6() == p2.getLongitudeE6();
		}
	}

	/**
	 * 更新距离、速度、时间
	 */
	private void updateStats() {

		double distance = MainApplication.getInstance().getAppData()
				.getDistance();
		numberFormat.setMaximumFractionDigits(2);
		// Distance is treated as meters. For example, 1234.5 is shown as 1.23 in the km format.
		if (distance < 1000) {
			distanceText.setText(String.format(distanceFormatMeters,
					numberFormat.format(distance)));
		} else {
			distanceText.setText(String.format(distanceFormatKm,
					numberFormat.format(distance / 1000)));
		}
		int time = MainApplication.getInstance().getAppData().getCounter();
		timeText.setText(TimeUtil.formatBySecondCount(time));
		// Speed is the average over the whole counter: 2500 m over 900 s gives 2.5 * 3600 / 900 =
		// 10 km/h. At time 0 the speed text is left unchanged, which avoids dividing by zero.
		if (time > 0) {
			speedText.setText(String.format(speedFormat,
					numberFormat.format(distance / 1000 * 3600 / time)));
		}
	}

	/**
	 * 画出跑动的轨迹
	 * 
	 * @param points 轨迹上的点
	 */
	public void drawRoute(GeoPoint[] points) {

		Log.i("MapActivity", "drawline");
		GeoPoint start = points[0];
		GeoPoint end = points[points.length - 1];
		MKRoute route = new MKRoute();
		route.customizeRoute(start, end, points);
		RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
		routeOverlay.setData(route);
		routeOverlay.setStMarker(getResources().getDrawable(
				R.drawable.icon_map_begin));
		routeOverlay.setEnMarker(getResources().getDrawable(
				R.drawable.btn_location));

		// 清除其他图层
		mapView.getOverlays().clear();
		// 添加路线图层
		mapView.getOverlays().add(routeOverlay);
		mapView.getOverlays().add(locationOverlay);
		// 执行刷新使生效

		mapView.refresh();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		// Redraws on return so points stored while this screen was hidden appear at once.
		drawTrack();
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			// The listener is unregistered and the client stopped before the reference is dropped,
			// so no fix arrives after the map view is destroyed.
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}

		if (mapView != null) {
			mapView.destroy();
			mapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// 防止快速点击
		long currentTime = System.currentTimeMillis();
		// Taps within 800 ms of the last accepted tap are ignored and do not reset the timer.
		if (currentTime - lastClickTime < 800) {
			return;
		} else {
			lastClickTime = currentTime;
		}
		switch (v.getId()) {
		case R.id.icon_map_back:
			finish();
			break;
		case R.id.icon_location:
			requestLocation();
			break;
		default:
			break;
		}
	}
}
