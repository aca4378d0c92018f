/*
 * Shows a time picker preset five minutes ahead. Once a time is chosen, it sends the time as
 * "H:MM" text to a callback and shows it on a button, unless the hour falls late at night.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TimePicker;

import com.belrevex.magic.core.ToastUtil;

import java.util.Calendar;

public class TrainingTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{

	private Button timeButton;
	private TextCallback timeCallback;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Starts the picker five minutes from now. Calendar.add carries over, so 13:58 becomes
		// 14:03 and 23:57 becomes 0:02.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 5);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Whether the picker uses 12- or 24-hour style follows the device's own time-format
		// setting.
		return new TimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	/**
	 * 获取时间的触发函数
	 * 
	 * @param view
	 *            TimePicker对象
	 * @param hourOfDay
	 *            小时
	 * @param minute
	 *            分钟
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		view.getChildAt(0).setEnabled(false);
		// Nothing is reported until both setTimeButton and setTimeCallback have been called with
		// non-null values.
		if (timeButton != null && timeCallback != null)
		{
			String time;
			// Only the minute is zero-padded: hour 9 with minute 5 gives "9:05", and hour 14 with
			// minute 30 gives "14:30".
			if (minute < 10)
			{
				time = hourOfDay + ":0" + minute;
				timeCallback.onResult(time);
			} else
			{
				time = hourOfDay + ":" + minute;
				timeCallback.onResult(time);
			}
			// The callback already has the time at this point. For hours 22, 23 and 0 only the
			// button is cleared, and a toast suggests scheduling exercise before 10 pm.
			if (hourOfDay >= 22 || hourOfDay == 0)
			{
				ToastUtil.showShortToast("建议您在晚10点之前安排运动时间",
						getActivity());
				timeButton.setText(null);
			} else
			{
				timeButton.setText(time);
			}
		}
	}

	public void setTimeButton(Button timeButton)
	{
		this.timeButton = timeButton;
	}

	public void setTimeCallback(TextCallback timeCallback)
	{
		this.timeCallback = timeCallback;
	}
}
