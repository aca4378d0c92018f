/* Stand-in for the android-wheel widget library (outside code that can't be had here): what a
 * WheelView needs from its adapter. */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view for item {@code index}; {@code convertView} may be reused. */
    View getItem(int index, View convertView, ViewGroup parent);

    /** The view shown where a non-cyclic wheel has no item; may be null. */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
