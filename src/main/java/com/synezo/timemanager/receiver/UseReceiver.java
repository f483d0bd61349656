/*
 * Handles two broadcasts. On boot it re-arms an alarm for each event the database lists as
 * runnable. On an "event" alarm it loads the event by id and checks whether today is one of its
 * weekdays. If so, it updates the run count and either retires the event or schedules its next
 * alarm. It then notifies listeners and performs the event's action: a ring screen, a reminder
 * screen, or a system setting change.
 */
package com.synezo.timemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synezo.fooldreamlib.ConverterJsonData;
import com.synezo.fooldreamlib.UseSystem;
import com.synezo.timemanager.MyApplication;
import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.object.GoActivity;
import com.synezo.timemanager.object.UseFunction;
import com.synezo.timemanager.object.UseSQLite;

import java.util.ArrayList;
import java.util.Calendar;

public class UseReceiver extends BroadcastReceiver {
    /**
     * 广播接收器
     * */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {//自启动
            ArrayList<EventData> events = UseSQLite.selectEventByCanRun();
            for (EventData event : events) {
                UseFunction.setAlarmManager(context,event._id,false);//开机后必须为所有的事件以及设置好精准闹钟
            }
        }else if(action.equals("event")){//闹钟唤醒
            // A missing "id" extra yields -1; the lookup below is null-checked before use.
            long event_id = intent.getLongExtra("id",-1);
            EventData event = UseSQLite.selectEvent(event_id);
            if (event != null){
                // The stored JSON list is compared with Calendar.DAY_OF_WEEK values, which run
                // from 1 for Sunday to 7 for Saturday.
                ArrayList<Integer> weekDay = ConverterJsonData.getIntegerArray(event.dayOfWeek);
                Calendar cal = Calendar.getInstance();
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                // When today is not listed, nothing happens: the count stays the same, no alarm is
                // re-armed and no action runs.
                if (weekDay.contains(dayOfWeek)){
                    int newRunCount = event.runCount + 1;
                    UseFunction.deleteEvent(context,UseFunction.getCategory(event),event_id);//先把就的删除，若新的没有就没有了；若新的有就再添加新的
                    // A non-repeating event ends once it has fired count+1 times on each listed
                    // day. For example, two weekdays with count 0 end when newRunCount reaches 2.
                    if (event.isRepeat == 0 && weekDay.size()*(event.count+1) == newRunCount){
                        UseSQLite.updateEvent(event_id,0,newRunCount);//已运行,将不可运行
                    }
                    else {
                        UseFunction.setAlarmManager(context,event_id,false);//设置下一次闹钟
                        // This branch writes -1 where the finishing branch above writes 0.
                        UseSQLite.updateEvent(event_id,-1,newRunCount);
                    }
                    // Listeners are notified on both branches, before the event's action starts.
                    broadcast(context,event_id);
                    if (event.eventFunction == MyApplication.Function_AlarmClock){//闹铃
                        runAlarmClock(context,event.mediaPaths,event.time);
                    }
                    else if (event.eventFunction == MyApplication.Function_Remind){//提醒
                        runRemind(context,event.remind,event.isSpeekRemind,event.isVibrate);
                    }
                    else if (event.eventFunction == MyApplication.Function_SystemFunction){//特殊
                        runSpecial(event.systemFunction);
                    }
                }
            }
        }
    }

    /**
     * The updated event's id travels as the "event_id" extra.
     */
    private void broadcast(Context context,long id){//通知事件已更新
        Intent intent = new Intent();
        intent.setAction(MyApplication.broadcast);
        intent.putExtra("event_id",id);
        context.sendBroadcast(intent);
    }

    private void runAlarmClock(Context context,ArrayList<String> mediaPath,String time){
        GoActivity.goClockRingActivity(context,mediaPath,time);
    }

    private void runRemind(Context context,String remind,int isSpeekRemind,int isVibrate){
        // Only the value 1 maps to true; any other stored value turns speech or vibration off.
        GoActivity.goRemindActivity(context,remind,isSpeekRemind==1?true:false,isVibrate==1?true:false);
    }

    private void runSpecial(int systemFunction){
        // Values that match no branch do nothing.
        if (systemFunction == MyApplication.RingMode)
        {
            // A value of 0 means no volume was saved by the silent branch, so the current volume
            // is kept.
            int volume = UseFunction.getDefaultVolume();
            if (volume != 0){
                UseSystem.setCustomVolume(volume);
            }
            UseSystem.ringMode();
        }
        else if (systemFunction == MyApplication.VibrateMode)
        {
            UseSystem.vibrateMode();
        }
        else if (systemFunction == MyApplication.SilentMode)
        {
            // The current volume is saved before it is set to 0, so a later ring-mode event can
            // restore it.
            UseFunction.setDefaultVolume(UseSystem.getNowVolume());
            UseSystem.setCustomVolume(0);
            UseSystem.silentMode();
        }
        else if (systemFunction == MyApplication.OpenWifi)
        {
            UseSystem.wifi(true);
        }
        else if (systemFunction == MyApplication.CloseWifi)
        {
            UseSystem.wifi(false);
        }
        else if (systemFunction == MyApplication.OpenBluetooth)
        {
            UseSystem.bluetooth(true);
        }
        else if (systemFunction == MyApplication.CloseBluetooth)
        {
            UseSystem.bluetooth(false);
        }
        else if (systemFunction == MyApplication.OpenAp)
        {
            UseSystem.wifiAP(true);
        }
        else if (systemFunction == MyApplication.CloseAp)
        {
            UseSystem.wifiAP(false);
        }
    }
}
