/*
 * Schedules one-shot AlarmManager broadcasts for stored events. It works out the next firing time
 * from the event's "H:mm" time, its JSON list of Calendar weekday numbers, and, for repeating
 * events, the interval and repeat count; it then registers a PendingIntent aimed at UseReceiver.
 * The PendingIntent is told apart by a category string built from every event field, so
 * deleteEvent must get the same category that was used when the alarm was set, and any edit to an
 * event changes that key. It also shows a toast with the time left and keeps a default volume in
 * shared preferences.
 */
package com.synezo.timemanager.object;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.synezo.fooldreamlib.ConverterJsonData;
import com.synezo.fooldreamlib.UseSharedPreference;
import com.synezo.timemanager.MyApplication;
import com.synezo.timemanager.R;
import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.receiver.UseReceiver;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * UseFunction
 */
public class UseFunction
{
    public static void setAlarmManager(Context context, long event_id, boolean isShowToast)
    {
        // The id must exist, because selectEvent yields null for a missing row and the overload
        // reads eventData.time at once.
        EventData eventData = UseSQLite.selectEvent(event_id);
        setAlarmManager(context, eventData, isShowToast);
    }

    public static void setAlarmManager(Context context, EventData eventData, boolean isShowToast)
    {
        long firstime = 0;
        // time must hold two colon-separated integers; a missing part or a non-number throws.
        String time[] = eventData.time.split(":");
        int hour = Integer.valueOf(time[0]);
        int minute = Integer.valueOf(time[1]);
        ArrayList<Integer> days = ConverterJsonData.getIntegerArray(eventData.dayOfWeek);
        Calendar newCalendar = Calendar.getInstance();
        int dayOfWeek = newCalendar.get(Calendar.DAY_OF_WEEK);
        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday). If today is not selected, the
        // date moves to the next selected day; for example, today Tuesday (3) with days [2, 6]
        // adds 3 days, to Friday.
        if (!days.contains(dayOfWeek))
        {
            newCalendar.add(Calendar.DATE, getAddDay(days, dayOfWeek));
        }
        // The clock time is set after the date is moved so the chosen day is kept; zeroing seconds
        // and milliseconds makes the comparison below exact to the minute.
        newCalendar.set(Calendar.HOUR_OF_DAY, hour);
        newCalendar.set(Calendar.MINUTE, minute);
        newCalendar.set(Calendar.SECOND, 0);
        newCalendar.set(Calendar.MILLISECOND, 0);

        // Now is truncated the same way, so an event set for the current minute counts as already
        // passed.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        if (eventData.eventType == MyApplication.Type_Once)
        {
            // Calendar.compareTo returns -1, 0 or 1, so anything not strictly later than now moves
            // on. With only today selected, getAddDay wraps round and returns 7, one week ahead.
            if (newCalendar.compareTo(nowCalendar) != 1)
            {
                //时间已过，顺延到下一个选中的日子
                firstime = newCalendar.getTimeInMillis() + getAddDay(days, newCalendar.get(Calendar.DAY_OF_WEEK)) * 24 * 3600 * 1000;
            }
            else
            {
                firstime = newCalendar.getTimeInMillis();
            }
        }
        else if (eventData.eventType == MyApplication.Type_Repeatedly)
        {
            // A repeating event whose base time has passed steps forward from the base by the
            // interval until it finds a slot after now, within count repetitions; the limits
            // passed are count times each part of the interval.
            if (newCalendar.compareTo(nowCalendar) != 1)
            {
                String spacing[] = eventData.spacing.split(":");
                int spacingHour = Integer.valueOf(spacing[0]);
                int spacingMinute = Integer.valueOf(spacing[1]);
                // Example: base 08:00, spacing 0:30, count 3, now 08:50. The limits are 0 h and 90
                // min; step 1 gives 08:30, which has passed, and step 2 gives 09:00, which is
                // returned.
                firstime = getTodayNextTime(nowCalendar, newCalendar, days, hour, minute, spacingHour, spacingMinute, eventData.count * spacingHour, eventData.count * spacingMinute, 1);
            }
            else
            {
                firstime = newCalendar.getTimeInMillis();
            }
        }
        // The alarm is set, and the toast shown, only when firstime is not in the past. An event
        // type that matches neither constant leaves firstime at 0, so nothing is scheduled.
        if (setAlarmManager(context, getCategory(eventData), eventData._id, firstime))
        {
            if (isShowToast)
            {
                showToast(context, firstime);
            }
        }
    }

    /**
     * Returns how many days ahead, from 1 to 7, the next selected weekday lies after dayOfWeek,
     * wrapping Saturday (7) to Sunday (1). The start day itself counts only as 7, and an empty
     * list gives 0.
     */
    private static int getAddDay(ArrayList<Integer> days, int dayOfWeek)
    {
        int addDay = 0;
        for (int i=1;i<=7;i++)
        {
            dayOfWeek++;
            if (dayOfWeek > 7) dayOfWeek = 1;
            if (days.contains(dayOfWeek))
            {
                addDay = i;
                break;
            }
        }
        return addDay;
    }

    /**
     * Each recursive call tries step number count and mutates newCalendar in place. Both the hour
     * part and the minute part of the step are checked against their own limit; once a step would
     * exceed them, the result falls back to the base time on the next selected weekday.
     */
    private static long getTodayNextTime(Calendar nowCalendar, Calendar newCalendar, ArrayList<Integer> days, int hour, int minute, int spacingHour, int spacingMinute, int maxSpacingHour, int maxSpacingMinute, int count)
    {
        long nextTime = 0;
        if (spacingHour*count <= maxSpacingHour && spacingMinute*count <= maxSpacingMinute)//未超过设定的重复次数
        {
            newCalendar.add(Calendar.MINUTE, spacingMinute);
            newCalendar.add(Calendar.HOUR_OF_DAY, spacingHour);
            if (newCalendar.compareTo(nowCalendar) != 1)
            {
                nextTime = getTodayNextTime(nowCalendar, newCalendar, days, hour, minute, spacingHour, spacingMinute, maxSpacingHour, maxSpacingMinute, count+1);
            }
            else
            {
                nextTime = newCalendar.getTimeInMillis();
            }
        }
        else
        {
            // The stepped calendar's hour and minute are reset to the base time before the days to
            // the next selected weekday are added.
            newCalendar.set(Calendar.HOUR_OF_DAY, hour);
            newCalendar.set(Calendar.MINUTE, minute);
            nextTime = newCalendar.getTimeInMillis() + getAddDay(days, newCalendar.get(Calendar.DAY_OF_WEEK)) * 24 * 3600 * 1000;
        }
        return nextTime;
    }

    /**
     * Every field goes into the key, so a change to any of them, even one flag, gives a different
     * string; the category is what tells alarms apart, because all of them share request code 0.
     */
    public static String getCategory(EventData eventData)
    {
        String category = eventData._id + eventData.time.replace(":", "") + eventData.dayOfWeek + eventData.isRepeat +
                eventData.eventType + eventData.spacing.replace(":", "") + eventData.count +
                eventData.eventFunction + eventData.allMediaPath +
                eventData.remind + eventData.isSpeekRemind + eventData.isVibrate +
                eventData.systemFunction;
        return category;
    }

    private static boolean setAlarmManager(Context context, String category, long id, long firstime)
    {
        boolean isSet = false;
        // Past times are refused, so no alarm is registered for a moment that has already gone.
        if (firstime >= Calendar.getInstance().getTimeInMillis())
        {
            PendingIntent pendingIntent = getPendingIntent(context, category, id);

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // set registers a single shot; no repeat interval is given.
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstime, pendingIntent);
            isSet = true;
        }
        return isSet;
    }

    public static void deleteEvent(Context context, String category, long id)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // cancel finds the PendingIntent by matching its Intent (action, target class and
        // categories), so the category must equal the one used when setting; the id extra plays no
        // part in the match.
        alarmManager.cancel(getPendingIntent(context, category, id));
    }

    private static PendingIntent getPendingIntent(Context context, String category, long id)
    {
        Intent intent = new Intent(context, UseReceiver.class);
        intent.setAction("event");
        intent.addCategory(category);
        intent.putExtra("id", id);
        // Request code and flags are 0 for every event, so only the category keeps one event's
        // PendingIntent apart from another's.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private static void showToast(Context context, long firstime)
    {
        {
            Calendar calendar = Calendar.getInstance();
            // Splits the seconds left into days, hours, minutes and seconds; for example, 90,061 s
            // gives 1 day, 1 hour, 1 minute and 1 second.
            long over = (firstime - calendar.getTimeInMillis()) / 1000;
            int overDay = (int)(over / (24 * 3600));
            int overHour = (int)((over - overDay * (24 * 3600)) / 3600);
            int overMinute = (int) ((over - overDay * (24 * 3600) - (overHour * 3600)) / 60);
            int overSecond = (int) (over % 60);
            String content = "";
            if (overDay != 0)
            {
                content += overDay+context.getString(R.string.day);
            }
            if (overHour != 0)
            {
                content += overHour+context.getString(R.string.hour);
            }
            if (overMinute != 0)
            {
                // Minutes are shown one higher, so 61 seconds reads as 2 minutes. Seconds appear
                // only when days, hours and minutes are all zero.
                content += (overMinute+1)+context.getString(R.string.minute);
            }
            if (content.equals(""))
            {
                content += overSecond+context.getString(R.string.second);
            }
            Toast.makeText(context, context.getString(R.string.next_run_lave_time)+content, Toast.LENGTH_LONG).show();
        }
    }

    public static void setDefaultVolume(int volume)
    {
        // Stored under the file "System" with the key "DefaultVolume"; getDefaultVolume returns 0
        // until a value has been saved.
        UseSharedPreference.saveSharedPreferenceInt("System", "DefaultVolume", volume);
    }

    public static int getDefaultVolume()
    {
        return UseSharedPreference.readSharedPreferenceInt("System", "DefaultVolume", 0);
    }
}
