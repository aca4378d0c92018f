/*
 * MapView subclass that passes each touch to the map first. When the map does not handle it and a
 * finger lifts, it hides the shared static popup overlay, if one is set. It always reports the
 * touch as handled.
 */
package com.belrevex.magic.view.personalSport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

//定义MapView的子类，手指抬起时隐藏弹出层
class MyLocationMapView extends MapView {

	//定义对象用于显示文本
	static PopupOverlay popupOverlay = null;

	public MyLocationMapView(Context context) {     
		super(context);
	}
	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//实现onTouchEvent函数
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//先调用Mapview的onTouchEvent函数，这样处理其它事件
		//例如点击、拖动、双击事件
		if (	!super.onTouchEvent(event)) {
			// The popup is hidden only on ACTION_UP events that the base map did not handle.
			if (popupOverlay != null && event.getAction() == MotionEvent.ACTION_UP) 
				popupOverlay.hidePop();
		}
		// Returning true on every event means parent views never receive touches that began on the
		// map.
		return true;
	}
}
