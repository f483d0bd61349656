/*
 * Checks the app's background paths with the real database and Robolectric shadows: the add menu's
 * permission gate, list actions on a row, firing scheduled alarms, the ring and reminder screens,
 * system-setting functions and rescheduling after boot. Events are stored with UseSQLite and
 * scheduled with UseFunction.setAlarmManager, and firing hands the shadow alarm's PendingIntent
 * broadcast to the app. The started helper pulls launched activities off the application's queue,
 * so it skips and discards earlier launches of other classes. Several tests set the music stream
 * volume first, because the screens raise, zero or restore it.
 */
package com.synezo.timemanager;

import static com.synezo.timemanager.AddEditEventActivityTest.alarms;
import static com.synezo.timemanager.AddEditEventActivityTest.startEditor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synezo.timemanager.object.GoActivity;
import com.synezo.timemanager.object.UseFunction;
import com.synezo.timemanager.object.UseSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Every day 1 to 7 in the stored day-list format, so an event fires whatever today is.
     */
    private static final String ALL_DAYS = "[1,2,3,4,5,6,7]";
    /**
     * The tvTime text colors the list row shows for an event that is off and one that is on;
     * timeColor compares against them.
     */
    private static final int OFF = 0x77000000, ON = 0x7700EE00;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Each event is at 07:30, of type Type_Once, with spacing "0:10"; the test varies only the
     * days, repeat flag, function, media list, reminder text, vibration and system function, then
     * schedules it at once.
     */
    private long insertScheduled(String days, int isRepeat, int function, String media, String remind, int isVibrate, int systemFunction) {
        long id = UseSQLite.insertEvent("07:30", days, isRepeat, MyApplication.Type_Once, "0:10", 0, function, media, remind, 0, isVibrate, systemFunction);
        UseFunction.setAlarmManager(app, id, false);
        return id;
    }

    /** Fires the event's alarm as AlarmManager does: its PendingIntent's broadcast reaches UseReceiver. */
    private void fire(long id) {
        // Matches alarms by the id extra in their saved intent, so an event with no alarm fires
        // nothing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1) == id) {
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
            }
        }
        // Runs the work the fired broadcast posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<? extends Activity> activity) {
        Intent intent;
        // Pops started activities until one targets the wanted class; intents with no component or
        // another class are dropped, and null comes back when the queue runs out.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(activity.getName())));
        return intent;
    }

    private static View row(MainActivity main, View convertView) {
        ListView listView = main.findViewById(R.id.listView);
        // Binds the first list position; passing the previous row as convertView makes the adapter
        // refresh that view instead of building a new one.
        return listView.getAdapter().getView(0, convertView, listView);
    }

    private static int timeColor(View row) {
        return ((TextView) row.findViewById(R.id.tvTime)).getCurrentTextColor();
    }

    private static void clickDone() {
        // The negative button is the dialog's Done button in both the ring and reminder screens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addMenuOpensTheEditorOnlyOnceStorageIsGranted() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Creating MainActivity asks for storage permission straight away.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        // Without the permission the add menu launches no editor.
        assertNull(started(AddEditEventActivity.class));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        assertEquals(MyApplication.Add, started(AddEditEventActivity.class).getIntExtra("from", -1));
    }

    @Test
    public void longPressDeleteCancelsTheAlarmAndEmptiesTheList() {
        long id = insertScheduled(ALL_DAYS, 1, MyApplication.Function_AlarmClock, "[\"Random\"]", "", 0, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the long press is consumed, so no click opens the editor over the dialog
        assertTrue(row(main, null).performLongClick());
        // Item 1 of the long-press dialog deletes: the alarm, the stored row and the list entry
        // all disappear.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertTrue(alarms().isEmpty());
        assertNull(UseSQLite.selectEvent(id));
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        // The empty-list message shows once the last event is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void iconSwitchesAnEditedEventOffAndOn() {
        long id = insertScheduled(ALL_DAYS, 1, MyApplication.Function_Remind, "[]", "Stretch", 0, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View row = row(main, null);
        assertEquals(ON, timeColor(row));
        // edited first: vibration on; the list takes the edit from the editor's result
        row.performClick();
        Intent editIntent = shadowOf(main).peekNextStartedActivity();
        AddEditEventActivity editor = startEditor(main);
        // Toggles vibration on before saving, so the icon toggles below run on an event that has
        // been through the editor.
        editor.findViewById(R.id.aeevVibrate).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // Rebinds the row after the edit so the icon clicked is bound to the saved event.
        row = row(main, row);
        row.findViewById(R.id.ivIcon).performClick();
        // The first icon click sets isRun to 0, cancels the alarm and grays the time; the second
        // restores both.
        assertEquals(0, UseSQLite.selectEvent(id).isRun);
        assertTrue(alarms().isEmpty());
        assertEquals(OFF, timeColor(row(main, row)));

        row.findViewById(R.id.ivIcon).performClick();
        assertEquals(1, UseSQLite.selectEvent(id).isRun);
        assertEquals(1, alarms().size());
        assertEquals(ON, timeColor(row(main, row)));
    }

    @Test
    public void firedOneOffReminderRunsItsCourseRefreshesTheListAndReminds() {
        // Calendar.DAY_OF_WEEK counts Sunday as 1, the same numbering the stored days use; on a
        // Tuesday this gives "[3]".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Repeat off and vibration on, with today as the only day.
        long id = insertScheduled("[" + today + "]", 0, MyApplication.Function_Remind, "[]", "Stretch", 1, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View row = row(main, null);

        fire(id);
        // A one-off event counts its run, switches itself off and leaves no alarm behind.
        assertEquals(1, UseSQLite.selectEvent(id).runCount);
        assertEquals(0, UseSQLite.selectEvent(id).isRun);
        assertTrue(alarms().isEmpty());
        // Rebinding the row shows the list refreshed after the firing without any user action.
        assertEquals(OFF, timeColor(row(main, row)));
        Intent remind = started(RemindActivity.class);
        assertEquals("Stretch", remind.getStringExtra("remind"));
        assertTrue(remind.getBooleanExtra("isVibrate", false));
    }

    @Test
    public void firedWeeklyAlarmClockCountsReschedulesAndRings() {
        long id = insertScheduled(ALL_DAYS, 1, MyApplication.Function_AlarmClock, "[\"/sdcard/Music/a.mp3\"]", "", 0, 0);
        fire(id);
        assertEquals(1, UseSQLite.selectEvent(id).runCount);
        // With repeat on the event stays on and one alarm remains for the next run.
        assertEquals(1, UseSQLite.selectEvent(id).isRun);
        assertEquals(1, alarms().size());
        Intent ring = started(ClockRingActivity.class);
        // The stored path list arrives as the ring screen's mediaPaths extra, with the event time
        // as the time extra.
        assertEquals(Collections.singletonList("/sdcard/Music/a.mp3"), ring.getStringArrayListExtra("mediaPaths"));
        assertEquals("07:30", ring.getStringExtra("time"));
    }

    @Test
    public void clockRingLoopsTheSoundRaisesTheVolumeAndDoneRestoresIt() {
        String path = "/sdcard/Music/a.mp3";
        // Without this media info the shadow player could not prepare the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        GoActivity.goClockRingActivity(app, new ArrayList<>(Collections.singletonList(path)), "07:30");
        ClockRingActivity ring = Robolectric.buildActivity(ClockRingActivity.class, started(ClockRingActivity.class)).setup().get();
        // Runs the work posted during setup so playback has started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private fields playAudio and mediaPlayer by name, as the editor test does.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(ring, "playAudio"), "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals("07:30 is time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After one second the music volume is one step above the 3 set before the screen opened.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        clickDone();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Done releases the player, restores the volume the screen found and closes it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(ring.isFinishing());
    }

    @Test
    public void remindVibratesSpeaksOnceTheEngineIsReadyAndRestoresTheVolume() {
        // Registers an activity in a made-up package that answers CHECK_TTS_DATA, so the reminder
        // finds a speech engine to query.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.CheckVoiceData");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(engine, new IntentFilter("android.speech.tts.engine.CHECK_TTS_DATA"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        GoActivity.goRemindActivity(app, "Stretch", true, true);
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, started(RemindActivity.class)).setup().get();
        assertEquals("Stretch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The vibration lasts 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The reminder asks the engine's package to check its voice data with
        // startActivityForResult.
        Intent check = shadowOf(remind).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
        assertEquals("org.example.tts", check.getPackage());
        // Only after the check passes and the engine reports SUCCESS does speech start; idling a
        // second lets the posted speaking run.
        shadowOf(remind).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech textToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Stretch", shadowOf(textToSpeech).getLastSpokenText());

        clickDone();
        // Done restores the volume of 2 the screen found and finishes it.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(remind.isFinishing());

        // on a device without a speech engine the reminder shows, unspoken
        shadowOf(app.getPackageManager()).removeActivity(engine);
        // From here an intent that no activity resolves fails to start, as on a device without an
        // engine.
        shadowOf(app).checkActivities(true);
        GoActivity.goRemindActivity(app, "Sit up", true, false);
        Robolectric.buildActivity(RemindActivity.class, started(RemindActivity.class)).setup();
        assertEquals("Sit up", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void fireSystemFunction(int code) {
        // Each call stores and fires a fresh event, so earlier events keep their alarms; fire
        // selects only the new id.
        fire(insertScheduled(ALL_DAYS, 1, MyApplication.Function_SystemFunction, "[]", "", 0, code));
    }

    @Test
    public void firedSystemFunctionsChangeWhatTheyName() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Volume 5 is the value the silent and ring functions are expected to zero and then
        // restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        fireSystemFunction(MyApplication.SilentMode);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        fireSystemFunction(MyApplication.RingMode);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        fireSystemFunction(MyApplication.VibrateMode);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        wifi.setWifiEnabled(false);
        fireSystemFunction(MyApplication.OpenWifi);
        assertTrue(wifi.isWifiEnabled());
        fireSystemFunction(MyApplication.CloseWifi);
        assertFalse(wifi.isWifiEnabled());
        fireSystemFunction(MyApplication.OpenBluetooth);
        assertTrue(bluetooth.isEnabled());
        fireSystemFunction(MyApplication.CloseBluetooth);
        assertFalse(bluetooth.isEnabled());
        // the hotspot turns station Wi-Fi off first; this platform has no setWifiApEnabled to call
        wifi.setWifiEnabled(true);
        fireSystemFunction(MyApplication.OpenAp);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void bootSchedulesEveryEventThatIsOn() {
        // Both events are stored without being scheduled, so only the boot broadcast can create
        // alarms.
        long on = UseSQLite.insertEvent("07:30", ALL_DAYS, 1, 0, "0:10", 0, 0, "[]", "", 0, 0, 0);
        long off = UseSQLite.insertEvent("08:30", ALL_DAYS, 1, 0, "0:10", 0, 0, "[]", "", 0, 0, 0);
        // The test treats this update as switching the second event off.
        UseSQLite.updateEvent(off, 0, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The boot broadcast schedules exactly one alarm, and it carries the id of the event left
        // on.
        assertEquals(1, alarms().size());
        assertEquals(on, shadowOf(alarms().get(0).operation).getSavedIntent().getLongExtra("id", -1));
    }
}
