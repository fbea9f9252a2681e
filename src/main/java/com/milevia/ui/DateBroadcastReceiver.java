/*
 * On every non-null broadcast, checks whether the week has changed since the last save by
 * comparing this week's Monday, formatted as yyyyMMdd, with the stored stamp. When they differ, it
 * resets the saved reading minutes to 0, stores the new Monday, and posts a Message to EventBus
 * subscribers.
 */
package com.milevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.app.base.utils.DateHelper;
import com.milevia.xw.ui.util.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // Using Monday as the stamp means the reset happens at most once per week, however
            // often the broadcast arrives.
            Date monday = DateHelper.getThisWeekMonday(new Date());
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            String firstWeekDayofYear = sf.format(monday);

            String timeStamp = AppSettings.getInstance().readTimeStamp();
            if(!firstWeekDayofYear.equals(timeStamp)){
                AppSettings.getInstance().saveReadTimeMin(0);
                AppSettings.getInstance().saveReadTimeStamp(firstWeekDayofYear);
                // Message.obtain reuses a pooled Message. Subscribers check its what value to
                // recognise this reset.
                Message message = Message.obtain();
                message.what = 280;
                EventBus.getDefault().post(message);
            }

        }
    }

}
