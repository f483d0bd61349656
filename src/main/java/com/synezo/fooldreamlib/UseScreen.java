/*
 * Window-flag and keyguard helpers. The three Activity methods add or clear flags on that
 * activity's own window, so each effect is tied to that window. isLockScreen asks the system
 * keyguard through the shared CommonValue.context.
 */
package com.synezo.fooldreamlib;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

public class UseScreen {

    public static void unLockScreen(Activity activity) {
        //  点亮屏幕
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                //  显示在键盘锁(也就是屏保)之上，优先级较高
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    /**
     * @category 判断当前是否是锁屏状态
     */
    public static boolean isLockScreen() {
        // Uses CommonValue.context directly, so it must be set before this is called.
        KeyguardManager mKeyguardManager = (KeyguardManager) CommonValue.context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode(); //判断是否锁屏
        return flag;
    }

    public static void keepScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public static void unKeepScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
