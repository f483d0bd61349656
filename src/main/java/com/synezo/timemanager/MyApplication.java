/*
 * Stores the application context in a static field during onCreate, before CommonValue.init
 * receives it. It also holds the update action string and the integer codes that the activities
 * compare against. Add and Edit mark where an event came from. The Function_ codes pick an event's
 * kind, and the mode codes pick a system action, matching the icons MainActivity chooses.
 */
package com.synezo.timemanager;

import android.app.Application;
import android.content.Context;

import com.synezo.fooldreamlib.CommonValue;

public class MyApplication extends Application {
    public static final String broadcast = "com.synezo.timemanager.update";

    /**
     * Null until onCreate runs; code reading it earlier gets null.
     */
    public static Context context;

    public static final int Type_Once = 0;
    public static final int Type_Repeatedly = 1;
    public static final int Add = 0;
    public static final int Edit = 1;
    public static final int RingMode = 0;
    public static final int VibrateMode = 1;
    public static final int SilentMode = 2;
    public static final int CloseAp = 8;
    public static final int OpenAp = 7;
    public static final int CloseBluetooth = 6;
    public static final int OpenBluetooth = 5;
    public static final int CloseWifi = 4;
    public static final int OpenWifi = 3;
    public static final int Function_AlarmClock = 0;
    public static final int Function_Remind = 1;
    public static final int Function_SystemFunction = 2;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        CommonValue.init(context);
    }
}
