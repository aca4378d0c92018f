/*
 * Shows the names of one TrainingDay's trainings in the pt_plan_detail_item layout. The list is
 * read once in the constructor, and getView inflates a fresh row on every call without using a
 * holder.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.entity.personalTraining.TrainingDay;

import java.util.List;

/**
 * ListView Adapter类
 * 
 */
public class TrainingListAdapter extends BaseAdapter {
   private List<Training> trainings;
   private LayoutInflater inflater;

   public TrainingListAdapter(Context context, TrainingDay trainingDay) {
      trainings = trainingDay.getTrainingList();
      this.inflater = LayoutInflater.from(context);
   }

   @Override
   public int getCount() {
      return trainings.size();
   }

   @Override
   public Object getItem(int position) {
      return trainings.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      Training training = trainings.get(position);
      // convertView is replaced on every call, so no row view is ever reused.
      convertView = inflater.inflate(R.layout.pt_plan_detail_item, null);
      TextView nameView = (TextView) convertView.findViewById(R.id.tv_training_name);
      nameView.setText(training.getName());
      return convertView;
   }

}
