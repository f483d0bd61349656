/*
 * Starts this app's screens, either through the inherited goActivity helpers when the caller is an
 * Activity, or by building an Intent by hand when the caller may be any Context. Extras travel in
 * a Bundle under fixed key strings ("from", "eventId", "mediaPaths", "time", "remind",
 * "isSpeekRemind", "isVibrate"), which are the contract with each target screen, so renaming a key
 * here means renaming it where it is read.
 */
package com.synezo.timemanager.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synezo.fooldreamlib.BaseGoActivity;
import com.synezo.timemanager.AddEditEventActivity;
import com.synezo.timemanager.ClockRingActivity;
import com.synezo.timemanager.MainActivity;
import com.synezo.timemanager.RemindActivity;

import java.util.ArrayList;

/**
 * GoActivity
 */
public class GoActivity extends BaseGoActivity
{
    /**
     * Starts MainActivity and finishes the calling activity.
     */
    public static void goMainActivity(Activity activity)
    {
        goActivity(activity, MainActivity.class, true);
    }

    public static void goAddEditEventActivity(Activity activity, int from, long eventId, boolean isFinish)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putLong("eventId", eventId);
        // Unlike goMainActivity, the caller decides through isFinish whether it is finished; the
        // bundle carries the origin code and the event id.
        goActivity(activity, AddEditEventActivity.class, bundle, 0, isFinish);
    }

    public static void goClockRingActivity(Context context, ArrayList<String> mediaPaths, String time)
    {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because the Context may be a receiver or service rather
        // than an Activity, and starting an activity from such a context without this flag fails
        // with an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.setClass(context, ClockRingActivity.class);
        bundle.putStringArrayList("mediaPaths", mediaPaths);
        bundle.putString("time", time);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same pattern as goClockRingActivity: a new-task start from any Context, with the reminder
     * text and two flags as extras.
     */
    public static void goRemindActivity(Context context, String remind, boolean isSpeekRemind, boolean isVibrate)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.setClass(context, RemindActivity.class);
        bundle.putString("remind", remind);
        bundle.putBoolean("isSpeekRemind", isSpeekRemind);
        bundle.putBoolean("isVibrate", isVibrate);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
