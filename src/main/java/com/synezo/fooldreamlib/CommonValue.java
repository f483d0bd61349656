package com.synezo.fooldreamlib;

import android.content.Context;

/**
 * Values the library reads everywhere. init must run once, before any other call, with the app's
 * context (MyApplication does it in onCreate).
 */
public class CommonValue {

    public static Context context;

    /**
     * The app's package, where GetResource looks resources up by name.
     */
    public static String packageName;

    /**
     * Screen width in pixels.
     */
    public static int width;

    public static void init(Context aContext) {
        context = aContext;
        packageName = aContext.getPackageName();
        width = aContext.getResources().getDisplayMetrics().widthPixels;
    }
}
