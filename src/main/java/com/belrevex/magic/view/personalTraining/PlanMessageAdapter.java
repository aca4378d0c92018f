/*
 * Lists a Programme's plan as week headers, day labels and training rows, with no schedule dates.
 * The constructor walks the training days in order, adding a "第N周" header whenever a day starts a
 * new seven-day block, then a "第N天" label, then one row per training. Numbers are written with
 * Chinese numerals through toChineseNumber. getView picks a layout by each row's type and fills it
 * from the row.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.model.PTPlanMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanMessageAdapter extends BaseAdapter {

   private LayoutInflater inflater = null;

   private Context context;

   List<PTPlanMessage> messages;

   public PlanMessageAdapter(Context context, Programme programme) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      // 将套餐转为消息列表
      messages = new ArrayList<PTPlanMessage>();
      // 套餐中所有的课程日列表
      List<TrainingDay> trainingDays = programme.getTrainingDayList();
      // Starting at -1 forces a header before the first day: days 0 to 6 yield "第一周" and set cycle
      // to 1, and day 7 yields "第二周".
      int cycle = -1;
      for (TrainingDay trainingDay : trainingDays) {
         // 如果换了新的一周，就要增加一条周期说明
         int newCycle = (trainingDay.getDays() / 7);
         if (newCycle >= cycle) {
            cycle = newCycle + 1;
            String weekString = "第" + toChineseNumber(cycle) + "周";
            PTPlanMessage cycleMessage = new PTPlanMessage(weekString);
            messages.add(cycleMessage);
         }
         // Day numbers are one-based, so getDays() 0 becomes "第一天".
         PTPlanMessage dayMessage = new PTPlanMessage("第" + toChineseNumber(trainingDay.getDays() + 1) + "天", false, "", new Date());
         messages.add(dayMessage);

         for (Training training : trainingDay.getTrainingList()) {
            PTPlanMessage trainingMessage = new PTPlanMessage(training);
            messages.add(trainingMessage);
         }
      }
   }

   /**
    * Maps 1 through 11 to Chinese numerals; any other number returns an empty string.
    */
   private String toChineseNumber(int num) {
      String dayString = "";
      switch (num) {
      case 1:
         dayString = "一";
         break;
      case 2:
         dayString = "二";
         break;
      case 3:
         dayString = "三";
         break;
      case 4:
         dayString = "四";
         break;
      case 5:
         dayString = "五";
         break;
      case 6:
         dayString = "六";
         break;
      case 7:
         dayString = "七";
         break;
      case 8:
         dayString = "八";
         break;
      case 9:
         dayString = "九";
         break;
      case 10:
         dayString = "十";
         break;
      case 11:
         dayString = "十一";
         break;
      default:
         break;
      }
      return dayString;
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
      // A recycled view is reused only when its holder was built for this same position; otherwise
      // a new row is inflated.
      if (convertView == null || ((PlanMessageViewHolder) convertView.getTag()).position != position) {
         PlanMessageViewHolder holder = new PlanMessageViewHolder();
         holder.position = position;
         switch (item.getType()) {
         case 0: // 训练周期信息
            convertView = inflater.inflate(R.layout.pt_plan_cycle_title_v2, null);
            holder.cycleView = (TextView) convertView.findViewById(R.id.tv_cycle);
            holder.cycleView.setText(item.getWeek());
            convertView.setTag(holder);
            break;
         case 1: // 哪天的训练信息
            convertView = inflater.inflate(R.layout.pt_plan_day_tag_v2, null);
            holder.dayView = (TextView) convertView.findViewById(R.id.day_tag);
            holder.dayView.setText(item.getDay());
            convertView.setTag(holder);
            break;
         case 2: // 课程
            convertView = inflater.inflate(R.layout.pt_plan_training_item_v2, null);
            holder.trainingView = (TextView) convertView.findViewById(R.id.training_item_text);
            Spanned htmlTxt = null;
            // With a summary, the name is followed by the summary in grey on a second line;
            // otherwise only the name is shown.
            if (null != item.getTraining().getSummary()) {
               htmlTxt = Html.fromHtml(String.format("<font>%s</font><br/><font color='#9A9999'>%s</font>", item.getTraining().getName(),
                     item.getTraining().getSummary()));
            } else {
               htmlTxt = Html.fromHtml(String.format("<font>%s</font>", item.getTraining().getName()));
            }
            holder.trainingView.setText(htmlTxt);

            // The id must parse as an int, or NumberFormatException is thrown.
            holder.trainingId = Integer.parseInt(item.getTraining().getId());
            holder.training = item.getTraining();
            convertView.setTag(holder);
            break;
         default:
            break;
         }
      }
      return convertView;
   }

   final class PlanMessageViewHolder {

      /** 周循环 */
      TextView cycleView;
      /** 某一天的训练 */
      TextView dayView;
      /** 某一项训练 */
      TextView trainingView;

      Training training = null;
      int position = -1;
      int trainingId = -1;
   }
}
