/*
 * Lists each distinct programme type, in the order first seen, with its display name and icon,
 * followed by one extra row "我希望的计划！" under the fixed key "6". Names come from
 * InitDataUtil.initDataMap for the collected keys, and icons from the map returned by
 * initPrivateTeachIconId, looked up by the row's type key. A null programme list yields only the
 * extra row.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.util.InitDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanTypeAdapter extends BaseAdapter {

   /**
    * Distinct type keys in first-seen order; never null once the constructor has run.
    */
   private List<String> types;

   private LayoutInflater inflater;

   private Map<String, String> typeNames;

   private Map<String, Integer> typeIcons;

   public PlanTypeAdapter(Context context, List<Programme> programmes) {
      inflater = LayoutInflater.from(context);
      types = new ArrayList<String>();
      if (null != programmes) {
         for (Programme programme : programmes) {
            String type = programme.getType();
            // Duplicates are dropped: types "1", "2", "1" give the list ["1", "2"] and three rows
            // in all.
            if (!types.contains(type)) {
               types.add(type);
            }
         }
      }
      typeNames = new HashMap<String, String>();
      InitDataUtil.initDataMap(typeNames, types);
      typeIcons = InitDataUtil.initPrivateTeachIconId();
   }

   @Override
   public int getCount() {
      // One row per type plus the trailing "我希望的计划！" row.
      return null == types ? 1 : types.size() + 1;
   }

   @Override
   public Object getItem(int position) {
      return types.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      if (null == convertView) {
         convertView = inflater.inflate(R.layout.pt_plan_item_v2, null);
      }

      // A new holder is built on every call, including when the view is recycled.
      TypeViewHolder holder = new TypeViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);

      if (position < types.size()) {
         holder.nameView.setText(typeNames.get(types.get(position)));
         holder.viewType = 0;
         holder.typeKey = types.get(position);
      }

      // The row after the last type is the extra plan row.
      if (position == types.size()) {
         holder.nameView.setText("我希望的计划！");
         holder.viewType = 1;
         holder.typeKey = "6";
      }
      holder.iconView = (ImageView) convertView.findViewById(R.id.iv_pt_plan_item);
      // The icon is looked up by typeKey, so the key "6" also needs an entry in typeIcons.
      holder.iconView.setImageResource(typeIcons.get(holder.typeKey));
      holder.arrowView = (ImageView) convertView.findViewById(R.id.item_right_iv);
      convertView.setTag(holder);
      return convertView;
   }

   final class TypeViewHolder {
      TextView nameView;
      ImageView iconView;
      ImageView arrowView;
      /**
       * 正常课程为0,"我希望的计划"为1
       */
      int viewType;
      String typeKey = "";
   }
}
