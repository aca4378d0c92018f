/*
 * Backs a list view with one row per given name. The constructor wraps each name in a TargetItem
 * whose id holds the result icon's drawable, and getView fills a reused or newly inflated row's
 * text view with that name and icon.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.model.TargetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the training result list: each finished training's name, marked with the result icon.
 */
public class TrainingListAdapter2 extends BaseAdapter {

   private List<TargetItem> items;
   private LayoutInflater inflater;

   /**
    * The names are copied into items once, so later changes to the passed list do not reach the
    * adapter.
    */
   public TrainingListAdapter2(List<String> names, Context context) {
      this.items = new ArrayList<TargetItem>();
      for (String name : names) {
         TargetItem item = new TargetItem();
         item.setId(R.drawable.icon_pt_plan_result);
         item.setName(name);
         items.add(item);
      }
      this.inflater = LayoutInflater.from(context);
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.pt_plan_detail_item, parent, false);
      }
      TargetItem item = items.get(position);
      TextView nameView = (TextView) convertView.findViewById(R.id.tv_training_name);
      nameView.setText(item.getName());
      // The id field is used as a drawable resource drawn left of the text; the 0s mean no
      // drawable on the other sides.
      nameView.setCompoundDrawablesWithIntrinsicBounds(item.getId(), 0, 0, 0);
      return convertView;
   }
}
