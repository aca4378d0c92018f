/* Stand-in for the customised cn.limc.androidcharts chart library (a modified fork that no registry holds; outside code that can't be had here):
 * told about each touch on a StickChart, so an enclosing scroll view can react. */
package cn.limc.androidcharts.view;

import android.view.MotionEvent;

public interface ITouchCallback {

	/**
	 * @param isMoved true while the finger drags over the chart (ACTION_MOVE), false on
	 *            down, up and cancel
	 */
	void touch(boolean isMoved, MotionEvent event);
}
