/*
 * Drives AddEditEventActivity from MainActivity's list and menu and checks its effects: the stored
 * event row, the scheduled AlarmManager alarm, the result intent and the list row the main screen
 * rebuilds from that result. Static helpers open the editor from the intent MainActivity started
 * and work its time and day dialogs; AppJobsTest imports alarms and startEditor. Tests usually
 * peek at the started intent first, because startEditor consumes it and receiveResult later needs
 * it to route the editor's result back. MediaStoreProvider stands in for the platform media store
 * so the sound picker has audio rows to list and play.
 */
package com.synezo.timemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.custom.AddEditEventView;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddEditEventActivityTest {

    /**
     * Lists the alarms the shadowed AlarmManager currently holds; tests read its size to see
     * whether scheduling added, replaced or cancelled an alarm.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /**
     * Reads the first category of the intent wrapped in the alarm's PendingIntent; tests compare
     * it with UseFunction.getCategory of the saved event to tie an alarm to that event.
     */
    static String alarmCategory(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getCategories().iterator().next();
    }

    /** Starts the editor from the intent that MainActivity handed to startActivityForResult. */
    static AddEditEventActivity startEditor(MainActivity main) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // next one; callers that need the intent later peek at it before calling this.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AddEditEventActivity.class, intent).setup().get();
    }

    static void setTime(AddEditEventActivity editor, int hour, int minute) {
        // Clicking the time row must open a TimePickerDialog, which is then the latest dialog; the
        // cast fails otherwise.
        editor.findViewById(R.id.aeevTime).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the callback posted by the positive button run so the row shows the new time before
        // the caller saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toggles the days (0 = Sunday) in the days dialog and closes it with Done. */
    static void toggleDays(AddEditEventActivity editor, int... days) {
        editor.findViewById(R.id.aeevDayOfWeek).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // getView lays the row out as the screen would, with its checked state
        for (int day : days) list.performItemClick(list.getAdapter().getView(day, null, list), day, day);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addSavesSchedulesAndHandsTheEventBack() {
        // MainActivity's add menu starts the editor only once this permission is held, as
        // AppJobsTest checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        // Peeked rather than taken so the same intent can route the editor's result back at the
        // end of the test.
        Intent started = shadowOf(main).peekNextStartedActivity();
        AddEditEventActivity editor = startEditor(main);

        setTime(editor, 6, 45);
        // Indexes 1 and 5 are Monday and Friday in the dialog; the saved days are checked as "2"
        // and "6", one higher, matching Calendar.DAY_OF_WEEK numbering where Sunday is 1.
        toggleDays(editor, 1, 5);
        editor.findViewById(R.id.aeevType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MyApplication.Type_Repeatedly);
        // The spacing row is expected to appear once the type is repeating.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.aeevSpacing).getVisibility());
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        long id = shadowOf(editor).getResultIntent().getLongExtra("id", -1);
        assertEquals(MyApplication.Add, shadowOf(editor).getResultIntent().getIntExtra("from", -1));
        EventData saved = UseSQLite.selectEvent(id);
        assertEquals("06:45", saved.time);
        assertEquals(MyApplication.Type_Repeatedly, saved.eventType);
        assertEquals(1, saved.count);
        assertTrue(saved.dayOfWeek.contains("2") && saved.dayOfWeek.contains("6"));
        // The only alarm must carry the category derived from the saved event, which shows the
        // save also scheduled it.
        assertEquals(UseFunction.getCategory(saved), alarmCategory(alarms().get(0)));
        String nextRun = ShadowToast.getTextOfLatestToast();
        // Accepts text such as "Next run in 2d 5h 30min" or "Next run in 45s", where each of the
        // days, hours and minutes-or-seconds parts may be absent.
        assertTrue(nextRun, nextRun.matches("Next run in (\\d+d )?(\\d+h )?(\\d+min|\\d+s)?"));

        // Delivers the editor's result to MainActivity as if it had returned; the list then holds
        // the new event.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ListView listView = main.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("06:45", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void editUpdatesTheRowAndReschedules() {
        // Stores an 08:00 event on every day with the reminder text "Call home" and schedules it
        // before MainActivity opens, so the list shows it and an alarm exists to be replaced.
        long id = UseSQLite.insertEvent("08:00", "[1,2,3,4,5,6,7]", 1, 0, "0:10", 0, 1, "[]", "Call home", 0, 0, 0);
        UseFunction.setAlarmManager(RuntimeEnvironment.getApplication(), id, false);
        // Kept to prove the saved edit replaced this alarm rather than leaving it beside the new
        // one.
        String oldCategory = alarmCategory(alarms().get(0));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView listView = main.findViewById(R.id.listView);
        View row = listView.getAdapter().getView(0, null, listView);
        row.performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals(MyApplication.Edit, started.getIntExtra("from", -1));
        AddEditEventActivity editor = startEditor(main);
        // The stored function shows the reminder row and hides the sound row until the function
        // changes.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.aeevRemind).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.aeevMedia).getVisibility());

        setTime(editor, 21, 5);
        // turned into an alarm clock with no sound chosen: it rings a random one
        editor.findViewById(R.id.aeevFunction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MyApplication.Function_AlarmClock);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.aeevMedia).getVisibility());
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        EventData saved = UseSQLite.selectEvent(id);
        assertEquals("21:05", saved.time);
        // With no sound chosen the saved path list is the single entry Random.
        assertEquals("[\"Random\"]", saved.allMediaPath);
        assertEquals("Call home", saved.remind);
        assertEquals(1, alarms().size());
        assertEquals(UseFunction.getCategory(saved), alarmCategory(alarms().get(0)));
        // The category changes with the saved time, so one alarm with a new category means the old
        // alarm was cancelled and a new one set.
        assertTrue(!oldCategory.equals(alarmCategory(alarms().get(0))));

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Passing the old row as convertView checks the adapter rebinds a reused view with the
        // edited time.
        assertEquals("21:05", ((TextView) listView.getAdapter().getView(0, row, listView).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void saveWithNoDayIsRefused() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GoActivity.goAddEditEventActivity(main, MyApplication.Add, -1, false);
        AddEditEventActivity editor = startEditor(main);
        // A new event starts with today already chosen, so the days text is not empty before the
        // toggle.
        String today = ((AddEditEventView) editor.findViewById(R.id.aeevDayOfWeek)).getFunction();
        assertTrue(!today.isEmpty());
        // DAY_OF_WEEK runs 1 to 7 from Sunday while the dialog counts from 0; on a Wednesday, 4
        // becomes index 3.
        int dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        toggleDays(editor, dayIndex);
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        // The refused save leaves the editor open, stores nothing and schedules nothing.
        assertTrue(!editor.isFinishing());
        assertEquals("Choose at least one day.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(UseSQLite.selectEvent().isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void spacingAndSoundPickersSetTheirRows() {
        String song = "/sdcard/Music/morning.mp3";
        // Registers the fake media store before MainActivity starts so the sound dialog can query
        // it.
        MediaStoreProvider.withMusic(song);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GoActivity.goAddEditEventActivity(main, MyApplication.Add, -1, false);
        AddEditEventActivity editor = startEditor(main);

        editor.findViewById(R.id.aeevType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MyApplication.Type_Repeatedly);
        editor.findViewById(R.id.aeevSpacing).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView().findViewById(R.id.npHour)).setValue(1);
        ((NumberPicker) shadowOf(dialog).getView().findViewById(R.id.npMinute)).setValue(30);
        // The negative button closes the dialog and keeps the picked values, as in the days
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:30", ((AddEditEventView) editor.findViewById(R.id.aeevSpacing)).getFunction());

        editor.findViewById(R.id.aeevMedia).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = shadowOf(dialog).getView().findViewById(R.id.listView);
        // The cursor holds two audio rows, but the list shows Random and the song only: the beep
        // row, whose IS_MUSIC is 0, is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Random is the first row and checked by default.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbMedia)).isChecked());
        // Clicking the song row checks it and starts a preview through the editor's playAudio
        // player.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private fields playAudio and then mediaPlayer by name, so renaming either
        // breaks this test.
        MediaPlayer preview = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "playAudio"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(song), shadowOf(preview).getDataSource());
        assertTrue(preview.isPlaying());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Random stays checked beside the picked song, and the row lists the file name, not the
        // cursor's title column.
        assertEquals("Random, morning.mp3", ((AddEditEventView) editor.findViewById(R.id.aeevMedia)).getFunction());
    }

    /** The media store as a phone with legacy storage has it: the test's audio rows, and the inserts. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returned for every query regardless of URI, projection, selection or sort order.
         */
        private final Cursor cursor;
        /**
         * Each insert records its URI and values in these two lists at the same index.
         */
        public final List<Uri> insertedUris = new ArrayList<>();
        public final List<ContentValues> insertedValues = new ArrayList<>();

        public MediaStoreProvider(Cursor cursor) {
            this.cursor = cursor;
        }

        /** Installs a media store whose audio is one song (playable) and one sound that is no music. */
        public static MediaStoreProvider withMusic(String song) {
            MatrixCursor audio = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC});
            // The title is the file name between the last slash and the last dot, so
            // "/sdcard/Music/morning.mp3" gives "morning".
            audio.addRow(new Object[]{4, song.substring(song.lastIndexOf('/') + 1, song.lastIndexOf('.')), song, 1});
            audio.addRow(new Object[]{5, "beep", "/sdcard/Notifications/beep.ogg", 0});
            MediaStoreProvider provider = new MediaStoreProvider(audio);
            // Routes content resolver calls for the media store authority to this provider
            // instance.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
            // Gives the shadow player a 60 second clip it can prepare without delay; the beep path
            // gets no entry.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
            return provider;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            insertedUris.add(uri);
            insertedValues.add(values);
            // Numbers inserted rows from 1 by list size, so the first insert returns the URI with
            // "/1" appended and the second with "/2".
            return Uri.withAppendedPath(uri, String.valueOf(insertedUris.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
