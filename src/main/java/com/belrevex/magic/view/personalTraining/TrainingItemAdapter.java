/*
 * Shows the trainings of one TrainingDay as a list of names, reading from the day's own training
 * list rather than a copy. Each row's holder keeps the training, its parsed integer id and its
 * position.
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
public class TrainingItemAdapter extends BaseAdapter {

   private Context context;
   private List<Training> trainings;
   private LayoutInflater inflater;

   final class TrainingViewHolder {
      TextView nameView;
      Training training = null;
      int position = -1;
      int trainingId = -1;
   }

   public TrainingItemAdapter(Context context, TrainingDay trainingDay) {
      this.context = context;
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

      // A recycled view is reused only when its holder was built for this same position.
      if (convertView == null || ((TrainingViewHolder) convertView.getTag()).position != position) {
         TrainingViewHolder holder = new TrainingViewHolder();
         holder.position = position;
         convertView = inflater.inflate(R.layout.pt_plan_training_item_v2, null);
         holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);
         holder.nameView.setText(training.getName());
         // Training ids must be numeric strings, or parseInt throws NumberFormatException.
         holder.trainingId = Integer.parseInt(training.getId());
         holder.training = training;
         convertView.setTag(holder);
      }
      return convertView;
   }

}
