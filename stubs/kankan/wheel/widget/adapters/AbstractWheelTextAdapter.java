/* Stand-in for the android-wheel widget library (outside code that can't be had here): adapter
 * base whose items are TextViews built in code. Subclasses give getItemText and may override
 * configureTextView / getItem. */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    /** Text size in sp. */
    public static final int DEFAULT_TEXT_SIZE = 22;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** The text of item {@code index}. */
    protected abstract CharSequence getItemText(int index);

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : new TextView(context);
        CharSequence text = getItemText(index);
        view.setText(text != null ? text : "");
        configureTextView(view);
        return view;
    }

    /** Styles an item's TextView: colour, size, centred single line. */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setSingleLine(true);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }
}
