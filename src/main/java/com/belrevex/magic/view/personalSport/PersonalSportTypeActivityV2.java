/*
 * Lets the user pick a sport type from the app's hobby list and returns the choice to
 * PersonalSportActivityV2 through setResult. Incoming extras preselect a row and carry a pattern
 * name, distance and time, which go back unchanged, so the caller's other settings survive the
 * round trip. Tapping a row marks it selected and clicks the back button. The back button's
 * listener packs the result bundle and finishes.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.model.Hobby;

import java.util.ArrayList;
import java.util.List;

public class PersonalSportTypeActivityV2 extends Activity {
	private ImageButton backButton;
	private ListView typeListView;
	private Context context;
	private SportTypeAdapter typeAdapter;
	private List<Hobby> hobbies = new ArrayList<Hobby>();
	/**
	 * Index into hobbies and into both icon arrays; setSelectedPosition also writes it, keeping it
	 * in step with the adapter.
	 */
	private int selectedIndex = 0;
	/**
	 * Both icon arrays are indexed by row position and hold four entries each, so a row at
	 * position four or later would throw in getView.
	 */
	private int[] walkIcons;
	private int[] unselectedIcons;
	/**
	 * These defaults are returned when no non-empty typeId arrives.
	 */
	private String patternName = "普通模式";
	private String distance = String.valueOf(0.5);
	private String time = String.valueOf(5);


	private void initViews() {
		walkIcons = new int[] { R.drawable.sel_ps_type_walk,
				R.drawable.sel_ps_type_run, R.drawable.sel_ps_type_bike,
				R.drawable.sel_ps_type_climb };
		unselectedIcons = new int[]{R.drawable.icon_hobby_walk_white,R.drawable.icon_hobby_run_white
		,R.drawable.icon_hobby_ride_white,R.drawable.icon_hobby_climbing_white};
		backButton = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText("运动类型");
		typeListView = (ListView) findViewById(R.id.sport_type_list_view);
		// onCreate sets context and replaces hobbies before calling this, so the adapter receives
		// the application's list rather than the empty initial one.
		typeAdapter = new SportTypeAdapter(context, hobbies);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_type_v2);
		context = this;
		hobbies = ApplicationData.getInstance().getHobbies();
		initViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An empty typeId keeps all the defaults; otherwise the four extras replace them, and
			// a non-numeric typeId makes Integer.valueOf throw.
			if(!bundle.getString("typeId").equals("")){
			selectedIndex = Integer.valueOf(bundle.getString("typeId"));
			patternName = bundle.getString("patternName");
			distance =  bundle.getString("distance");
			time =  bundle.getString("time");
			}
			}
		// Also writes selectedIndex, since setSelectedPosition updates the outer field too.
		typeAdapter.setSelectedPosition(selectedIndex);
		typeListView.setAdapter(typeAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				typeAdapter.setSelectedPosition(position);
				selectedIndex = position;
				typeAdapter.notifyDataSetChanged();
				// Clicking back here returns the result right after a row is tapped.
				backButton.performClick();
			}
		});
	
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PersonalSportTypeActivityV2.this, PersonalSportActivityV2.class);
				Bundle b = new Bundle();
				// Sends the index as a string; the type name comes from the hobby at that same
				// index.
				b.putString("typeId", String.valueOf(selectedIndex));
				b.putString("typeName", hobbies.get(selectedIndex).getName());
				b.putString("patternName", patternName);
				b.putString("distance",distance);
				b.putString("time", time);
				i.putExtras(b);
				setResult(0, i);
				finish();
			}
		});
	}

	/**
	 * Stores a row's views and ids as the row's tag; position and hobbyId stay -1 until getView
	 * fills them.
	 */
	final class SportTypeHolder {
		ImageView iconView;
		TextView nameView;
		ImageView selectedView;
		int position = -1;
		int hobbyId = -1;
	}

	class SportTypeAdapter extends BaseAdapter {
		private List<Hobby> hobbies = new ArrayList<Hobby>();
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public SportTypeAdapter(Context context, List<Hobby> hobbies) {
			this.hobbies = hobbies;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return hobbies.size();
		}

		@Override
		public Object getItem(int position) {
			return hobbies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hobby hobby = hobbies.get(position);
			// Inflates a new row on every call and ignores convertView, so a fresh holder is built
			// each time.
			View view = inflater.inflate(R.layout.ps_type_item_v2, null);
			SportTypeHolder holder = new SportTypeHolder();
			ImageView iv = (ImageView) view.findViewById(R.id.sport_type_icon);
			// The icon is first looked up by name as a drawable, then replaced below with an entry
			// from one of the icon arrays.
			iv.setImageResource(getResources().getIdentifier(
					hobby.getSelectedId(), "drawable", getPackageName()));
			TextView nv = (TextView) view
					.findViewById(R.id.sport_type_name);
			nv.setText(hobby.getName());
			ImageView sv = (ImageView) view
					.findViewById(R.id.sport_type_name_selected);

			holder.position = position;
			holder.iconView = iv;
			holder.nameView = nv;
			holder.selectedView = sv;
			holder.hobbyId = hobby.getId();

			view.setTag(holder);

			// The selected row gets the pressed background, white text and its unselectedIcons
			// entry; other rows get a grey background, #939393 text and their walkIcons entry.
			if (position == selectedPosition) {
				view.setBackgroundResource(R.drawable.ps_pattern_bg_press_v2);
				holder.nameView.setTextColor(Color.WHITE);
				holder.iconView.setImageResource(unselectedIcons[position]);
			} else {
				view.setBackgroundResource(R.drawable.sel_ps_pattern_bg);
				holder.nameView.setTextColor(Color.parseColor("#939393"));
				holder.iconView.setImageResource(walkIcons[position]);
			}
			return view;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			selectedIndex = selectedPosition;
		}
	}
}
