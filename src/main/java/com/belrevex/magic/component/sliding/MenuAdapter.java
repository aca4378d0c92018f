/*
 * List adapter for the sliding side menu. It builds a fixed list of icon-and-label rows and
 * forwards a click on any row to a MenuClickHandler by position. Row order must match the switch
 * in MenuClickHandler, where positions 0 to 3 pick the screen to open.
 */
package com.belrevex.magic.component.sliding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

	private List<Map<String, Object>> menuItems;
	private int count;
	private LayoutInflater inflater;
	private Activity activity;
	private MenuClickHandler clickHandler;
	private int menuType;
	/**
	 * Its length sets the row count, and each index also picks a label in initMenuItems. A new
	 * icon therefore needs a matching case there and in MenuClickHandler.
	 */
	private int[] menuIcons = {
			R.drawable.sel_sliding_icon_personal_training,
			R.drawable.sel_sliding_icon_trendline,
			R.drawable.sel_sliding_icon_bracelet_alarm,
			R.drawable.sel_sliding_icon_bracelet_help
	};
	
	public MenuAdapter(Activity activity, int menuType) {
		this.activity = activity;
		this.menuType = menuType;
		initMenuItems();
	}

	private void initMenuItems() {
		
		count = menuIcons.length;
		menuItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("menuIcon", menuIcons[i]);
			switch (i) {
			case 0:
				item.put("menuText", "健身方案");
				break;
			case 1:
				item.put("menuText", "运动趋势图");
				break;
			case 2:
				item.put("menuText", "手环闹钟");
				break;
			case 3:
				item.put("menuText", "帮助");
				break;
			default:
				break;
			}
			menuItems.add(item);
		}
		// getView uses this inflater, so it must be set before the list asks for rows.
		inflater = LayoutInflater.from(activity);

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified only by position; the row data lives in menuItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row stores its item layout as the view tag, and a recycled row gets the layout
		// back from that tag. Views are then looked up on every call and written into the single
		// shared holder field.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sliding_menu_list_item_v2,
					parent, false);
			itemLayout = (RelativeLayout) convertView.findViewById(R.id.sliding_menu_item_layout);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (RelativeLayout) convertView.getTag();
		}

		holder.icon = (ImageView) itemLayout.findViewById(R.id.sliding_menu_icon);
		holder.text = (TextView) itemLayout.findViewById(R.id.sliding_menu_text);
		holder.arrow=(ImageView)itemLayout.findViewById(R.id.sliding_menu_arrow);

		holder.icon.setBackgroundResource((Integer) menuItems.get(position).get("menuIcon"));
		String menuText = (String) menuItems.get(position).get("menuText");
		holder.text.setText(menuText);

		// The listener is set on each bind and captures this row's position, so a recycled row
		// reports its new position.
		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickHandler.onMenuItemClick(position);
				// Invalidating after the handler runs makes the list redraw its rows.
				notifyDataSetInvalidated();
			}
		});

		return convertView;
	}

	/**
	 * Must be called before any row is clicked, because the listener calls clickHandler directly.
	 */
	public void setClickHandler(MenuClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	public RelativeLayout itemLayout;
	public ViewHolder holder;

	public final class ViewHolder {
		public ImageView icon;
		public TextView text;
		public ImageView arrow;
	}

}
