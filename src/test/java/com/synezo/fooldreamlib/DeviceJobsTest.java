/*
 * Robolectric tests for helpers that reach Android system services through the application
 * context, with no context argument passed. The areas covered are package signatures, network and
 * location provider state, the Wi-Fi address, the clipboard, radio toggles, music volume, window
 * flags, shared preferences and small UI helpers. Each test first sets up the shadowed service,
 * then calls the helper and reads the effect back from that same service. The volume ramp and the
 * text shortening finish on the main looper, so those tests advance the looper before checking.
 */
package com.synezo.fooldreamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.widget.FrameLayout;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * These fields are built for each test instance, so every test sees the fresh application that
     * the runner provides.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void alwaysUseReadsPackageNetworkLocationAndDevice() throws Exception {
        assertEquals("com.synezo.timemanager", AlwaysUse.getPackageInfo().packageName);
        byte[] certificate = {1, 2, 3};
        // Plants a known certificate so the logged hash can be computed independently below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        AlwaysUse.getKeyHash();
        // The expected hash is the Base64 form of the SHA-1 digest of the planted certificate
        // bytes.
        String keyHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate));
        assertEquals("KeyHash:" + keyHash + "\n", ShadowLog.getLogsForTag("KeyHash").get(0).msg);
        AlwaysUse.logHeap("start");
        // logHeap writes three lines under the memory tag.
        assertEquals(3, ShadowLog.getLogsForTag("memory").size());

        assertTrue(AlwaysUse.hasNetwork());
        // With no active network info, hasNetwork reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AlwaysUse.hasNetwork());
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Either provider counts as on, so only both off gives false.
        assertFalse(AlwaysUse.getGPSStatus());
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(AlwaysUse.getGPSStatus());

        WifiInfo info = wifi.getConnectionInfo();
        // The bytes 127,0,0,2 must come back as a dotted quad in the same order, so the conversion
        // from the address must respect byte order.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("127.0.0.2", AlwaysUse.getIPAddress());

        // The digest prints as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AlwaysUse.getMD5Str("abc"));
        AlwaysUse.copyTextToClipboard("copied");
        assertEquals("copied", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void radiosReportWhetherTheyChanged() {
        // Wi-Fi starts disabled so that the first enable is a real change.
        wifi.setWifiEnabled(false);
        assertTrue(UseSystem.wifi(true));
        // Asking for the state a radio is already in returns false.
        assertFalse(UseSystem.wifi(true));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(UseSystem.bluetooth(true));
        assertFalse(UseSystem.bluetooth(true));
        assertTrue(UseSystem.bluetooth(false));
        // this platform has no setWifiApEnabled: the call reports that nothing was set
        assertFalse(UseSystem.wifiAP(true));
        // Even though no hotspot was set, Wi-Fi is left off after the hotspot call.
        assertFalse(wifi.isWifiEnabled());
    }

    private int volume() {
        return UseSystem.getNowVolume();
    }

    @Test
    public void volumeIsSetRaisedLoweredRampedAndRestored() {
        // Every volume helper works on the music stream, so its maximum is the reference.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, UseSystem.getMaxVolume());
        UseSystem.setMaxVolume();
        assertEquals(max, volume());
        UseSystem.setCustomVolume(2);
        UseSystem.setRaiseVolume();
        // Raise and lower each move one step from 2, to 3 and back to 2.
        assertEquals(3, volume());
        UseSystem.setLowerVolume();
        assertEquals(2, volume());

        // The ramp climbs one step per second of looper time, so after 1 second the volume has
        // gone from 2 to 3.
        UseSystem.setMaxVolumeByDegrees();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, volume());
        // Idling for max more seconds is enough from any starting level, and afterwards no ramp
        // step is left queued.
        ShadowLooper.idleMainLooper(max, TimeUnit.SECONDS);
        assertEquals(max, volume());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        UseSystem.setCustomVolume(2);
        UseSystem.setMaxVolumeByDegrees();
        // setDefaultVolume stops the pending ramp, so after 3 seconds the volume is still 1 rather
        // than climbing.
        UseSystem.setDefaultVolume(1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, volume());
    }

    @Test
    public void screenFlagsAndLockState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UseScreen.unLockScreen(activity);
        int flags = activity.getWindow().getAttributes().flags;
        // Other flags are masked out so that only these two are compared.
        assertEquals(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                flags & (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));
        UseScreen.keepScreen(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        UseScreen.unKeepScreen(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertFalse(UseScreen.isLockScreen());
        // isLockScreen follows the keyguard's restricted input mode.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(UseScreen.isLockScreen());
    }

    @Test
    public void preferencesKeepEachType() {
        // The two-argument read falls back to an empty string for a key that is not set.
        assertEquals("", UseSharedPreference.readSharedPreferenceString("p", "s"));
        assertEquals("none", UseSharedPreference.readSharedPreferenceString("p", "s", "none"));
        UseSharedPreference.saveSharedPreferenceString("p", "s", "text");
        UseSharedPreference.saveSharedPreferenceBoolean("p", "b", true);
        UseSharedPreference.saveSharedPreferenceInt("p", "i", 7);
        // 2^40 is beyond int range, so this checks that longs are stored whole.
        UseSharedPreference.saveSharedPreferenceLong("p", "l", 1L << 40);
        UseSharedPreference.saveSharedPreferenceFloat("p", "f", 1.5f);
        assertEquals("text", UseSharedPreference.readSharedPreferenceString("p", "s", "none"));
        assertTrue(UseSharedPreference.readSharedPreferenceBoolean("p", "b", false));
        assertEquals(7, UseSharedPreference.readSharedPreferenceInt("p", "i", 0));
        assertEquals(1L << 40, UseSharedPreference.readSharedPreferenceLong("p", "l", 0));
        assertEquals(1.5f, UseSharedPreference.readSharedPreferenceFloat("p", "f", 0), 0);
        // Each preferences name is a separate store; "other" has no key i, so the default 3 comes
        // back.
        assertEquals(3, UseSharedPreference.readSharedPreferenceInt("other", "i", 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlUiUnderlinesTogglesKeyboardCancelsAndCutsText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView underlined = new TextView(activity);
        underlined.setText("link");
        ControlUI.setUnderline(underlined);
        Spanned text = (Spanned) underlined.getText();
        // The underline covers the whole text, from 0 to 4.
        assertEquals(4, text.getSpanEnd(text.getSpans(0, 4, UnderlineSpan.class)[0]));
        // A link movement method is set so the underlined text can take clicks.
        assertTrue(underlined.getMovementMethod() instanceof LinkMovementMethod);

        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        ControlUI.showKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Hiding through a new, unattached EditText still clears the soft input.
        ControlUI.hideKeyboard(new EditText(activity));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(5, new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        ControlUI.closeNotification(5);
        // closeNotification cancels by id, leaving no notification posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        TextView longText = new TextView(activity);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 60; i++) words.append("word ").append(i).append(' ');
        longText.setText(words);
        FrameLayout column = new FrameLayout(activity);
        // The 220-pixel width forces the 60 words onto many lines.
        column.addView(longText, new FrameLayout.LayoutParams(220, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(column);
        // Layout has to run before shortening so that the TextView has line information to cut
        // against.
        shadowOf(Looper.getMainLooper()).idle();
        final String[] shortText = new String[1];
        final int[] readMoreStart = new int[1];
        ControlUI controlUI = new ControlUI();
        // The listener gets the shortened text and the offset where the read-more suffix begins.
        controlUI.setOnGetShortTextListener((newText, start) -> {
            shortText[0] = newText;
            readMoreStart[0] = start;
        });
        controlUI.getShortText(longText, 3);
        // The result arrives only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        String readMore = GetResource.getString("synezo_read_more");
        assertTrue(shortText[0].endsWith(readMore));
        // The start offset is the text length minus the suffix length, that is, the first
        // character of the suffix.
        assertEquals(shortText[0].length() - readMore.length(), readMoreStart[0]);
        assertTrue(shortText[0].length() < words.length());
        longText.setText(shortText[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The shortened text, suffix included, fills exactly three lines at the same width.
        assertEquals(3, longText.getLineCount());
    }
}
