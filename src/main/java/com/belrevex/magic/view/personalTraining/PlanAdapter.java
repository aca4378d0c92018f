/*
 * Turns a Programme's training days and a Schedule into the rows of a plan list. For each day it
 * may add a cycle header, then adds a day row with date, done flag and alarm time, then one row
 * per training. Executions are matched to training days by index. A done execution supplies its
 * own date. Otherwise the date comes from the schedule's begin time shifted by the day offset and
 * by used postponements. The constructor also records which day falls on today in currentDay, and
 * sets todayMarked when a completed execution is dated today. getView inflates a layout by row
 * type.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.model.PTPlanMessage;
import com.belrevex.magic.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ListView Adapter类
 * 
 */
public class PlanAdapter extends BaseAdapter {

   private LayoutInflater inflater;
   private Context context;
   private Programme programme;

   /**
    * Flat row list in display order; built once in the constructor and never changed afterwards.
    */
   private List<PTPlanMessage> messages;

   /**
    * Scratch value reassigned for each training day while the constructor runs.
    */
   private Date currentDate;

   private TrainingDay currentDay;
   /**
    * Set to true only when a completed execution is dated today; the computed-date path never sets
    * it.
    */
   private boolean todayMarked;

   private Schedule schedule;

   private Excution currentExcution;

   private List<Excution> excutions;

   final class PlanViewHolder {
      TextView cycleView;
      Button dayButton;
      TextView tipsView;
      TextView itemView;
      Training training = null;
      Date trainingDate;
      int position = -1;
      int trainingId = -1;
   }

   public PlanAdapter(Context context, Programme programme, Schedule schedule) {
      this.inflater = LayoutInflater.from(context);
      this.context = context;
      this.programme = programme;
      this.schedule = schedule;
      // 将套餐转为消息列表
      messages = new ArrayList<PTPlanMessage>();
      // 套餐中所有的课程日列表
      List<TrainingDay> trainingDays = programme.getTrainingDayList();
      // Starting at -1 makes the first day always produce a header. Days 0 to 6 give newCycle 0,
      // header "周期1" and cycle 1; day 7 gives newCycle 1 >= 1, header "周期2" and cycle 2.
      int cycle = -1;
      excutions = schedule.getExcutionList();
      Date beginDate = new Date(schedule.getBeginTime());
      Date workingDayAlarmDate = new Date(schedule.getAlermTimeInWorkingDay());
      Date weekendAlarmDate = new Date(schedule.getAlermTimeInWeekend());

      for (int i = 0; i < trainingDays.size(); i++) {
         TrainingDay trainingDay = trainingDays.get(i);
         // 如果换了新的一周，就要增加一条周期说明
         int newCycle = (trainingDay.getDays() / 7);
         if (newCycle >= cycle) {
            cycle = newCycle + 1;
            String weekString = "周期" + cycle;
            PTPlanMessage cycleMessage = new PTPlanMessage(weekString);
            messages.add(cycleMessage);
         }
         boolean isDone = false;
         // Excution中的顺序是课程日的顺序
         if (excutions == null) {
            this.currentDate = computeTrainingDate(beginDate, trainingDay);
         } else if (i < excutions.size()) {
            currentExcution = excutions.get(i);
            if (currentExcution != null) {
               // Only an isDone value of exactly 1 counts as completed.
               isDone = currentExcution.getIsDone() == 1 ? true : false;
               if (isDone) {
                  this.currentDate = new Date(currentExcution.getDate());
                  if (TimeUtil.isSameDate(new Date(), this.currentDate)) {
                     setCurrentDay(trainingDay);
                     setTodayMarked(true);
                  }
               } else {
                  this.currentDate = computeTrainingDate(beginDate, trainingDay);
               }
            } else {
               this.currentDate = computeTrainingDate(beginDate, trainingDay);
            }
         } else {
            this.currentDate = computeTrainingDate(beginDate, trainingDay);
         }

         String trainingAlarmTime;
         // The weekend or working-day alarm is chosen by the row's own date and formatted as hours
         // and minutes.
         if (TimeUtil.isWeekend(currentDate)) {
            trainingAlarmTime = TimeUtil.parseDateHM(weekendAlarmDate);
         } else {
            trainingAlarmTime = TimeUtil.parseDateHM(workingDayAlarmDate);
         }
         // The day row carries the formatted date, done flag, alarm text and the date itself,
         // which getView later stores in the holder.
         PTPlanMessage trainingDayMessage = new PTPlanMessage(TimeUtil.parseDateByZHAndYMD(currentDate), isDone, trainingAlarmTime, currentDate);
         messages.add(trainingDayMessage);

         for (Training training : trainingDay.getTrainingList()) {
            PTPlanMessage trainingMessage = new PTPlanMessage(training);
            messages.add(trainingMessage);
         }
      }
   }

   private Date computeTrainingDate(Date beginDate, TrainingDay trainingDay) {
      // With 1 postponement left and getDays() 5, the offset passed to TimeUtil.afterDate is (3 -
      // 1) * 2 + 5 = 9.
      Date date = TimeUtil.afterDate(beginDate, (3 - schedule.getRemainPostponeTimes()) * 2 + trainingDay.getDays());
      // If several days fall on today, the last one processed ends up as currentDay.
      if (TimeUtil.isSameDate(new Date(), date)) {
         setCurrentDay(trainingDay);
      }
      return date;
   }

   @Override
   public int getCount() {
      return messages.size();
   }

   @Override
   public Object getItem(int position) {
      return messages.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      PTPlanMessage item = messages.get(position);

      // A recycled view is reused only if its holder was built for this same position; otherwise a
      // new row is inflated and configured.
      if (convertView == null || ((PlanViewHolder) convertView.getTag()).position != position) {
         PlanViewHolder holder = new PlanViewHolder();
         int type = item.getType();
         holder.position = position;
         if (type == 0) {
            convertView = inflater.inflate(R.layout.pt_plan_cycle_title_v2, null);
            holder.cycleView = (TextView) convertView.findViewById(R.id.tv_cycle);
            holder.cycleView.setText(item.getWeek());
            convertView.setTag(holder);
         } else if (1 == type) {
            convertView = inflater.inflate(R.layout.pt_plan_content_item_daytag, null);
            holder.dayButton = (Button) convertView.findViewById(R.id.btn_day);
            holder.dayButton.setText(item.getDay());
            holder.tipsView = (TextView) convertView.findViewById(R.id.tv_tips);
            String specificTip1 = "待完成";
            String specificTip2 = "已完成";
            // Completed days show "已完成" in green; all others show plain "待完成".
            CharSequence doneTips = Html.fromHtml(String.format("<font color='#4a9d0f'>%s</font>", specificTip2));
            CharSequence tips;
            if (item.isDone()) {
               tips = doneTips;
            } else {
               tips = specificTip1;
            }
            holder.tipsView.setText(tips);
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.trainingDate = item.getTrainingDate();
            Button button = (Button) convertView.findViewById(R.id.btn_clock);
            button.setVisibility(View.VISIBLE);
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            timeView.setText(item.getTime());
            timeView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
         } else if (2 == type) {
            convertView = inflater.inflate(R.layout.pt_plan_training_item_v2, null);
            holder.itemView = (TextView) convertView.findViewById(R.id.item_tv);
            holder.itemView.setText(item.getTraining().getName());
            // Training ids must be numeric strings; otherwise parseInt throws
            // NumberFormatException.
            holder.trainingId = Integer.parseInt(item.getTraining().getId());
            holder.training = item.getTraining();
            convertView.setTag(holder);
         }
      }
      return convertView;
   }

   public TrainingDay getCurrentDay() {
      return currentDay;
   }

   public void setCurrentDay(TrainingDay currentDay) {
      this.currentDay = currentDay;
   }

   public boolean isTodayMarked() {
      return todayMarked;
   }

   public void setTodayMarked(boolean todayMarked) {
      this.todayMarked = todayMarked;
   }
}
