/* Stand-in for the android-wheel widget library (outside code that can't be had here): told
 * when a WheelView's current item changes (after setCurrentItem, or when a scroll ends). */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
