/*
 * Lists the entries of the shareItem string array as plain black, vertically centred TextViews
 * with fixed text size, padding and minimum height.
 */
package com.belrevex.magic.view.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class ShareListItemAdapter extends BaseAdapter {

	private Context context;

	public ShareListItemAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// The array is read from resources again on every call, so the row count always matches
		// it.
		return context.getResources().getStringArray(R.array.shareItem).length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; callers work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built for each row and convertView is ignored; its text is the array
		// entry at the same position.
		TextView textView = new TextView(context);
		textView.setText(context.getResources().getStringArray(R.array.shareItem)[position]);
		textView.setTextSize(22);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setMinHeight(65);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(15, 25, 15, 25);
		textView.setCompoundDrawablePadding(15);
		return textView;
	}
}
