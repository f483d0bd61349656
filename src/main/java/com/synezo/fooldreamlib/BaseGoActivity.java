/*
 * Static navigation helpers that build intents and start them from a given Activity. The map and
 * web helpers catch any launch failure, such as no app handling the link, and show its message
 * through BaseShowDialog. The settings, share and goActivity helpers let such exceptions
 * propagate. The goActivity overloads differ only in whether a Bundle is attached and whether a
 * result is requested. They and goLocationSetting all go through finish, which closes the caller
 * after the launch when asked.
 */
package com.synezo.fooldreamlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class BaseGoActivity {

    public static void goWebView(Activity mActivity, String webViewUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webViewUrl));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            BaseShowDialog.showMessageDialog(mActivity, e.getMessage());
        }
    }

    public static void goGoogleMap(Activity mActivity, String latPoint, String longPoint) {
        try {
            // The coordinates are inserted as given, without encoding; e.g. "25.03" and "121.56"
            // give geo:25.03,121.56.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latPoint + "," + longPoint));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            BaseShowDialog.showMessageDialog(mActivity, e.getMessage());
        }
    }

    public static void showGoogleMapAndPathPlanning(Activity mActivity, String addressStr) {
        try {
            // addressStr is encoded into the query, so characters such as '#' and '&' stay in it.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://maps.google.com.tw/maps?q=" + Uri.encode(addressStr)));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            BaseShowDialog.showMessageDialog(mActivity, e.getMessage());
        }
    }

    /**
     * Passes 0,0 as the start point, so the five-argument version sends only a destination.
     */
    public static void showGoogleMapAndPathPlanning(Activity mActivity, double lati, double longi) {
        showGoogleMapAndPathPlanning(mActivity, 0, 0, lati, longi);
    }

    public static void showGoogleMapAndPathPlanning(Activity mActivity, double lati, double longi, double endLati, double endLongi) {
        try {
            // Each point is written as latitude and longitude joined by %20, an encoded space;
            // e.g. start 25.03,121.56 and end 25.04,121.5 add
            // "&saddr=25.03%20121.56&daddr=25.04%20121.5" after f=d.
            String saddrStr = "&saddr=" + lati + "%20" + longi;
            String daddrStr = "&daddr=" + endLati + "%20" + endLongi;
            String urlStr = "http://maps.google.com/maps?f=d";
            // a start point of 0,0 means "no start point": route from the current position
            if (lati == 0 && longi == 0) {
                urlStr += (daddrStr);
            } else {
                urlStr += (saddrStr + daddrStr);
            }
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlStr));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            BaseShowDialog.showMessageDialog(mActivity, e.getMessage());
        }
    }

    public static void goLocationSetting(Activity mActivity, int requestCode, boolean isFinishActivity) {
        // Opens the system location settings screen and asks for a result under requestCode.
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mActivity.startActivityForResult(gpsOptionsIntent, requestCode);
        finish(mActivity, isFinishActivity);
    }

    public static void shareImage(Activity mActivity, Uri photoUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, photoUri);
        // The chooser gets an empty title, and the image Uri travels in EXTRA_STREAM for the
        // receiving app to read.
        mActivity.startActivity(Intent.createChooser(intent, ""));
    }

    public static void goActivity(Activity mActivity, Class<?> goActivityClass, boolean isFinishActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, goActivityClass);
        mActivity.startActivity(intent);
        finish(mActivity, isFinishActivity);
    }
    public static void goActivity(Activity mActivity, Class<?> goActivityClass, int requestCode, boolean isFinishActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, goActivityClass);
        mActivity.startActivityForResult(intent, requestCode);
        finish(mActivity, isFinishActivity);
    }

    public static void goActivity(Activity mActivity, Class<?> goActivityClass, Bundle bundle, boolean isFinishActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, goActivityClass);
        // putExtras copies the bundle's entries into the intent's extras.
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
        finish(mActivity, isFinishActivity);
    }

    public static void goActivity(Activity mActivity, Class<?> goActivityClass, Bundle bundle, int requestCode, boolean isFinishActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, goActivityClass);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, requestCode);
        finish(mActivity, isFinishActivity);
    }

    /**
     * This runs after the intent is dispatched, so the new screen still opens while the caller
     * closes; with false, the caller stays on the back stack.
     */
    private static void finish(Activity mActivity, boolean isFinishActivity) {
        if (isFinishActivity)
            mActivity.finish();
    }
}
