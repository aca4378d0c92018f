/* Stand-in for the android-wheel widget library (outside code that can't be had here): told
 * when an item of a WheelView is tapped. */
package kankan.wheel.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
