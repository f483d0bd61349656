/*
 * Static helpers for device and app state. The package-info, network, location, IP and clipboard
 * helpers read the shared CommonValue.context and throw a RuntimeException if it is null, so
 * CommonValue must be initialised before any of them runs. getKeyHash also depends on it, because
 * it goes through getPackageInfo. checkGooglePlayServices uses the Activity it is given, and
 * logHeap and getMD5Str need no context at all. Results are either returned or written to the log.
 */
package com.synezo.fooldreamlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Enumeration;

/**
 * 每次偶要用到的
 */
@SuppressLint("DefaultLocale")
public class AlwaysUse {

    /**
     * 使用前<b>必须</b>先调用Init
     *
     * @see CommonValue#init(Context)
     */
    public static PackageInfo getPackageInfo() {
        // Each context-based helper here starts with this check, so calling one too early fails
        // right away with a clear RuntimeException instead of a NullPointerException further in.
        if (CommonValue.context == null)
            throw new RuntimeException("context is null，CommonValue需要Init");

        PackageInfo info = null;
        try {
            // GET_SIGNATURES fills the signatures array that getKeyHash reads.
            info = CommonValue.context.getPackageManager()
                    .getPackageInfo(CommonValue.context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup returns an empty PackageInfo rather than null, so callers get an
            // object whose fields are left unset.
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 使用前<b>必须</b>先调用Init
     *
     * @see CommonValue#init(Context)
     */
    public static boolean hasNetwork() {
        if (CommonValue.context == null)
            throw new RuntimeException("context is null，CommonValue需要Init");

        ConnectivityManager manager = (ConnectivityManager) CommonValue.context.getSystemService(CommonValue.context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the null test
        // comes first; isAvailable reports that a connection is possible, not that one is
        // established.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable())
            return true;
        return false;
    }

    /**
     * 使用前<b>必须</b>先调用Init
     *
     * @see CommonValue#init(Context)
     */
    public static boolean getGPSStatus() {
        if (CommonValue.context == null)
            throw new RuntimeException("context is null，CommonValue需要Init");

        LocationManager alm = (LocationManager) CommonValue.context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network location provider being enabled gives true, so
        // the result means location in general is on, not GPS alone.
        boolean isGpsOpen = alm.isProviderEnabled(LocationManager.GPS_PROVIDER) || alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsOpen;
    }

    /**
     * @param isShowErrorDialog 若不能用是否秀出錯誤 Dialog?
     */
    public static boolean checkGooglePlayServices(Activity activity, boolean isShowErrorDialog) {
        // Each of the four listed failure codes can show the library's own resolution dialog,
        // built with request code 0; any other non-success code returns false with no dialog.
        int checkGooglePlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        switch (checkGooglePlayServices) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
                if (isShowErrorDialog)
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, ConnectionResult.SERVICE_MISSING, 0).show();
                return false;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                if (isShowErrorDialog)
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                return false;
            case ConnectionResult.SERVICE_DISABLED:
                if (isShowErrorDialog)
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, ConnectionResult.SERVICE_DISABLED, 0).show();
                return false;
            case ConnectionResult.SERVICE_INVALID:
                if (isShowErrorDialog)
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, ConnectionResult.SERVICE_INVALID, 0).show();
                return false;
            default:
                return false;
        }
    }

    /**
     * 獲取 手機JVM中占用了多少記憶體
     */
    public static void logHeap(String strMsg) {
        // 1048576 is 1024 × 1024, so byte counts become MB; e.g. 3145728 bytes gives 3.0, shown as
        // 3.00 because the format fixes exactly two fraction digits.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / ((double) 1048576);
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        // This group measures the Java heap through Runtime: totalMemory is the heap currently
        // reserved, maxMemory the limit it may grow to, and freeMemory the unused part of the
        // reserved heap.
        Double allocated_m = new Double(Runtime.getRuntime().totalMemory()) / ((double) 1048576);
        Double available_m = new Double(Runtime.getRuntime().maxMemory()) / 1048576.0;
        Double free_m = new Double(Runtime.getRuntime().freeMemory()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.i("memory", "debug. =================================" + strMsg);
        Log.i("memory", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        Log.i("memory", "debug.memory: allocated: " + df.format(allocated_m) + "MB of " + df.format(available_m) + "MB (" + df.format(free_m) + "MB free)");
    }

    /**
     * 獲得 Google Android KeyHash
     */
    public static void getKeyHash() {
        try {
            PackageInfo info = getPackageInfo();
            // The hashes only go to the log; if getPackageInfo fell back to an empty PackageInfo,
            // signatures is null, and the loop's NullPointerException is caught and printed below.
            for (Signature signature : info.signatures) {
                // "SHA" is the standard Java name for SHA-1; the digest is Base64-encoded with
                // DEFAULT flags, which adds a line break to each logged hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用前<b>必须</b>先调用Init
     *
     * @see CommonValue#init(Context)
     */
    public static String getIPAddress() {
        if (CommonValue.context == null)
            throw new RuntimeException("context is null，CommonValue需要Init");

        WifiManager wifiManager = (WifiManager) CommonValue.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress holds the first octet in the low byte, so the shifts below read the octets
        // from low to high; e.g. 0x0101A8C0 gives 192.168.1.1. The 0xff masks keep each octet
        // right even when the int is negative.
        long ipAddress = wifiInfo.getIpAddress();
        String executeInfo = "";
        // Zero means Wi-Fi reports no address, so the code falls back to scanning every network
        // interface.
        if (ipAddress != 0) {
            executeInfo = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        } else {
            try {
                for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                    for (Enumeration enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            executeInfo = "0.0.0.0";
        }
        return executeInfo;
    }

    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            // Any exception while getting or feeding the digest ends the whole process with exit
            // status -1, so on that path the method never returns.
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // The text is hashed as UTF-8 bytes, so the result does not depend on the platform's
            // default charset.
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so a one-digit value gets a 0 in front; e.g. byte
            // 0x0A gives "0a". Every byte thus adds two lowercase hex digits, which makes 32
            // characters for the 16-byte digest.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * 使用前<b>必须</b>先调用Init
     *
     * @see CommonValue#init(Context)
     */
    public static void copyTextToClipboard(String text) {
        if (CommonValue.context == null)
            throw new RuntimeException("context is null，CommonValue需要Init");

        ClipboardManager clipboard = (ClipboardManager) CommonValue.context.getSystemService(CommonValue.context.CLIPBOARD_SERVICE);
        // The clip is stored as plain text under the fixed label "label" and replaces whatever the
        // primary clip held before.
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }
}
