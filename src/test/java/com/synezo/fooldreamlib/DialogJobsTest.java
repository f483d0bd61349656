/*
 * Robolectric tests for the dialog helpers in BaseShowDialog, the UseLocation wrapper and the Play
 * services check. Each test opens a dialog through a helper, finds it through Robolectric's record
 * of the latest dialog, and then drives its buttons or items. The shared clicked slot records
 * which listener ran. Clicks are followed by idling the main looper, because button handlers and
 * dismiss callbacks are delivered through it. The location tests set provider states before
 * building UseLocation, because its constructor already either prompts about location or connects.
 */
package com.synezo.fooldreamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synezo.stubs.PlayServicesLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Starts at -9, a value that matches no button constant or item index, so an untouched slot is
     * easy to see.
     */
    private final int[] clicked = {-9};
    /**
     * Stores the button constant or item index passed to the listener.
     */
    private final DialogInterface.OnClickListener record = (dialog, which) -> clicked[0] = which;

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers are delivered through the main looper, so the looper is idled before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogsHaveOneToThreeButtons() {
        BaseShowDialog.showMessageDialog(activity, "Title", "Body");
        assertEquals("Title", shadowOf(latest()).getTitle().toString());
        assertEquals("Body", shadowOf(latest()).getMessage().toString());
        // The short form shows a single negative button labelled Done, hides the positive one and
        // cannot be cancelled.
        assertEquals("Done", latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, latest().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertFalse(shadowOf(latest()).isCancelable());

        // With a cancel listener passed, the dialog becomes cancelable, and the positive button is
        // labelled Cancel even though its listener is null.
        BaseShowDialog.showMessageDialog(activity, "Body", "Later", (DialogInterface.OnClickListener) null, record, null, dialog -> clicked[0] = 99);
        assertEquals("Cancel", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(latest()).isCancelable());
        // The neutral click reaches record, so the second listener given belongs to the neutral
        // button.
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(DialogInterface.BUTTON_NEUTRAL, clicked[0]);

        BaseShowDialog.showMessageDialog(RuntimeEnvironment.getApplication(), "Alarm", "OK", null, null);
        // Opened from an application context, the dialog gets the system-alert window type and
        // still shows.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, latest().getWindow().getAttributes().type);
        assertTrue(latest().isShowing());

        // an activity whose class name lacks the word "Activity" shows it too
        BaseShowDialog.showMessageDialog(Robolectric.setupActivity(Screen.class), "Shown");
        assertEquals("Shown", shadowOf(latest()).getMessage().toString());
    }

    public static class Screen extends Activity {
    }

    @Test
    public void itemProgressAndEditTextDialogs() {
        BaseShowDialog.showItemDialog(activity, "Pick", new String[]{"x", "y"}, record);
        // The item's index arrives as the which argument.
        shadowOf(latest()).clickOnItem(1);
        assertEquals(1, clicked[0]);

        ProgressDialog progress = BaseShowDialog.showProgressDialog(activity, "Wait", "Loading");
        // The helper returns the dialog unshown, so the caller has to show it, and it cannot be
        // cancelled.
        assertFalse(progress.isShowing());
        progress.show();
        assertFalse(shadowOf(progress).isCancelable());
        // This overload takes a dismiss listener, which fires once the dismissal passes through
        // the looper.
        progress = BaseShowDialog.showProgressDialog(activity, dialog -> clicked[0] = 42);
        progress.show();
        progress.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, clicked[0]);

        final String[] entered = new String[1];
        BaseShowDialog editDialog = new BaseShowDialog();
        editDialog.setOnEditTextCallbackListener(text -> entered[0] = text);
        editDialog.showEditTextDialog(activity, "Name", "Ann", "your name");
        EditText editText = (EditText) shadowOf(latest()).getView();
        assertEquals("Ann", editText.getText().toString());
        assertEquals("your name", editText.getHint().toString());
        editText.setText("Bo");
        // The positive button does not deliver the text; as the next lines show, only the negative
        // button passes the entered text to the callback.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertNull(entered[0]);
        // The no-argument overload opens an empty edit dialog on the same instance, reusing the
        // listener already set.
        editDialog.showEditTextDialog(activity);
        ((EditText) shadowOf(latest()).getView()).setText("Cy");
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cy", entered[0]);
    }

    private static View column(DatePicker picker, String name) {
        // Finds a picker column by looking up the platform's own id name in the android package.
        return picker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    @Test
    public void dateAndTimePickersOpenOnTheGivenValues() {
        // Given only a year, the picker hides its month and day columns.
        BaseShowDialog.showDatePickerDialog(activity, 2020, null);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2020, picker.getYear());
        assertEquals(View.GONE, column(picker, "month").getVisibility());
        assertEquals(View.GONE, column(picker, "day").getVisibility());
        BaseShowDialog.showDatePickerDialog(activity, 2020, 5, null);
        picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2020, picker.getYear());
        // The month is passed as 5 and read back as 4, because DatePicker months start at 0.
        assertEquals(4, picker.getMonth());
        assertEquals(View.VISIBLE, column(picker, "month").getVisibility());
        assertEquals(View.GONE, column(picker, "day").getVisibility());
        BaseShowDialog.showDatePickerDialog(activity, 2020, 5, 17, null);
        // The day of month passes through unchanged.
        assertEquals(17, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());

        BaseShowDialog.showTimePickerDialog(activity, 7, 30, null);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(time).getHourOfDay());
        assertEquals(30, shadowOf(time).getMinute());
        // The time picker is always in 24-hour view.
        assertTrue(shadowOf(time).getIs24HourView());
    }

    @Test
    public void qrCodeDialogShowsTheTextAsAReadableCode() throws Exception {
        BaseShowDialog.showQRCodeDialog(activity, "Share", "https://synezo.example/event/7", 200);
        // The dialog's content is an ImageView that holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) shadowOf(latest()).getView()).getDrawable()).getBitmap();
        // The bitmap's side equals the requested size of 200.
        assertEquals(200, bitmap.getWidth());
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // Decoding with ZXing proves the code can actually be read, not just that it has the right
        // size.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("https://synezo.example/event/7", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void locationOffAsksForTheSettingsOrReportsNoGps() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, construction shows the Location prompt at once, and calling
        // disconnect on a client that never connected leaves that prompt in place.
        UseLocation noGps = new UseLocation(activity, true, 5, true, null);
        noGps.disconnect();
        assertEquals("Location", shadowOf(latest()).getTitle().toString());
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button opens location settings for a result and finishes the activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(activity.isFinishing());

        Activity other = Robolectric.setupActivity(Activity.class);
        // In this variant the positive button only shows a toast that location is off, and the
        // activity stays open.
        new UseLocation(other, true, 5, false, null);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Location is off", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms", shadows = {PlayServicesLocation.Builder.class, PlayServicesLocation.FusedLocation.class})
    public void locationOnConnectsAndHandsOverEachFixUntilDisconnected() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a client can be left before it has connected
        new UseLocation(activity, null).disconnect();
        final List<String> heard = new ArrayList<>();
        UseLocation useLocation = new UseLocation(activity, new UseLocation.OnLocationListener() {
            public void onConnected(UseLocation useLocation) {
                heard.add("connected");
            }

            public void getLocation(Location location) {
                heard.add("fix " + location.getLatitude());
            }

            public void getLastLocation(Location location) {
                heard.add("last " + location.getLatitude());
            }
        });
        // Idling lets the connection callback run before any fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager).simulateLocation(fix(25.03));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).simulateLocation(fix(25.04));
        shadowOf(Looper.getMainLooper()).idle();
        // The last location is the most recent fix delivered, 25.04.
        useLocation.getLastLocation();
        useLocation.disconnect();
        // After disconnect, the fix at 25.05 must not reach the listener.
        shadowOf(locationManager).simulateLocation(fix(25.05));
        shadowOf(Looper.getMainLooper()).idle();
        // Callbacks arrive in order: connection, then each fix, then the last location.
        assertEquals(Arrays.asList("connected", "fix 25.03", "fix 25.04", "last 25.04"), heard);
    }

    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(121.56);
        // Stamps the fix with the current wall-clock and elapsed-realtime time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void playServicesCheckShowsItsErrorDialogOnADeviceWithout() {
        // The test device has no Play services, so the check fails; with false, no dialog appears.
        assertFalse(AlwaysUse.checkGooglePlayServices(activity, false));
        assertNull(ShadowDialog.getLatestDialog());
        // With true, the same failure also shows the error dialog.
        assertFalse(AlwaysUse.checkGooglePlayServices(activity, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
