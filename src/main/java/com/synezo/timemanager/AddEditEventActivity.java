/*
 * Edits one scheduled event in memory and commits it only on save. onCreate loads the stored event
 * or builds a default one, hooks every row view to one shared click listener and calls showData.
 * Each row click opens a chooser or flips a flag, writes the choice into eventData and calls
 * showData again to redraw every value and which rows are visible. save refuses an event with no
 * day, inserts or updates the database row, cancels the old alarm when editing, schedules the new
 * one and hands the id back as the result.
 */
package com.synezo.timemanager;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;

import com.synezo.fooldreamlib.BaseAppCompatActivity;
import com.synezo.fooldreamlib.ConverterJsonData;
import com.synezo.fooldreamlib.PlayAudio;
import com.synezo.fooldreamlib.classdef.AudioData;
import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.classdef.MediaData;
import com.synezo.timemanager.custom.AddEditEventView;
import com.synezo.timemanager.object.GetColor;
import com.synezo.timemanager.object.ShowDialog;
import com.synezo.timemanager.object.UseFunction;
import com.synezo.timemanager.object.UseSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Editor of one event, started by GoActivity.goAddEditEventActivity with "from" (Add or Edit) and
 * "eventId". Each row opens its chooser; save hands "id" and "from" back to MainActivity.
 */
public class AddEditEventActivity extends BaseAppCompatActivity {
    /**
     * Either MyApplication.Add or MyApplication.Edit; it picks the toolbar title, whether onCreate
     * loads or builds the event, and whether save inserts or updates.
     */
    private int from;
    /**
     * Working copy changed by every row; nothing reaches the database until save.
     */
    private EventData eventData;
    /**
     * The category the edited event was scheduled with, so its alarm can still be cancelled.
     */
    private String oldCategory;

    /**
     * Each row shows one field of eventData; the shared click listener tells them apart by object
     * identity.
     */
    private AddEditEventView aeevTime, aeevDayOfWeek, aeevRepeat, aeevType, aeevSpacing, aeevCount,
            aeevFunction, aeevMedia, aeevRemind, aeevSpeekRemind, aeevVibrate, aeevSystemFunction;

    /**
     * One instance, because its spacing, text and media dialogs report back through listeners that
     * must be set on it just before each dialog is shown.
     */
    private ShowDialog showDialog = new ShowDialog();
    /**
     * Shared by the media chooser for previews and stopped when the choice is made and in
     * onDestroy, so playback does not outlive the dialog or the screen.
     */
    private PlayAudio playAudio = new PlayAudio();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_event);

        Bundle bundle = getIntent().getExtras();
        from = bundle.getInt("from");

        initToolbar(from == MyApplication.Add ? R.string.add_event : R.string.edit_event, true, R.menu.edit_menu);

        if (from == MyApplication.Edit) {
            // The event id is read only when editing; an added event gets its id from the insert
            // in save.
            eventData = UseSQLite.selectEvent(bundle.getLong("eventId"));
            // Taken before any change, because edits can move the event to another category, and
            // save must cancel the alarm under the category it was scheduled with.
            oldCategory = UseFunction.getCategory(eventData);
        } else {
            eventData = getDefaultEventData();
            // The defaults leave mediaPaths unset, and showData iterates over it, so this must run
            // before showData; an empty list becomes the single random entry.
            setMediaPaths(new ArrayList<String>());
        }

        // Rows must be bound before showData, which writes into every one of them.
        aeevTime = initRow(R.id.aeevTime);
        aeevDayOfWeek = initRow(R.id.aeevDayOfWeek);
        aeevRepeat = initRow(R.id.aeevRepeat);
        aeevType = initRow(R.id.aeevType);
        aeevSpacing = initRow(R.id.aeevSpacing);
        aeevCount = initRow(R.id.aeevCount);
        aeevFunction = initRow(R.id.aeevFunction);
        aeevMedia = initRow(R.id.aeevMedia);
        aeevRemind = initRow(R.id.aeevRemind);
        aeevSpeekRemind = initRow(R.id.aeevSpeekRemind);
        aeevVibrate = initRow(R.id.aeevVibrate);
        aeevSystemFunction = initRow(R.id.aeevSystemFunction);

        showData();
    }

    /**
     * Now, today, weekly, once, an alarm clock with a random sound.
     */
    private EventData getDefaultEventData() {
        Calendar calendar = Calendar.getInstance();
        EventData eventData = new EventData();
        // Locale.US keeps the digits ASCII so the later split on ':' and Integer.valueOf parse
        // them; 7:05 is stored as "07:05".
        eventData.time = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // Days are stored as a converted list of Calendar day numbers, so on a Tuesday this holds
        // just [3].
        eventData.dayOfWeek = ConverterJsonData.getStringByIntegerArray(new ArrayList<>(Collections.singletonList(calendar.get(Calendar.DAY_OF_WEEK))));
        eventData.isRepeat = 1;
        eventData.eventType = MyApplication.Type_Once;
        // Spacing is kept as "hours:minutes", the shape the spacing chooser writes, so this is ten
        // minutes.
        eventData.spacing = "0:10";
        // Zero matches a one-off type, the same rule the type chooser applies.
        eventData.count = 0;
        eventData.eventFunction = MyApplication.Function_AlarmClock;
        eventData.remind = "";
        eventData.systemFunction = MyApplication.RingMode;
        return eventData;
    }

    private AddEditEventView initRow(int id) {
        // Every id passed here must name an AddEditEventView in the layout, or the cast fails.
        AddEditEventView addEditEventView = (AddEditEventView) findViewById(id);
        addEditEventView.setOnClickListener(onRowClickListener);
        return addEditEventView;
    }

    /**
     * Shows every value, and only the rows that the chosen type and function use.
     */
    private void showData() {
        aeevTime.setFunction(eventData.time);

        String[] days = getResources().getStringArray(R.array.days_of_week);
        String dayText = "";
        // Day numbers run 1 to 7, hence day - 1 as the array index; each name is cut to three
        // letters, so with English names [2, 4] shows "Mon Wed".
        for (int day : ConverterJsonData.getIntegerArray(eventData.dayOfWeek)) {
            dayText += (dayText.equals("") ? "" : " ") + days[day - 1].substring(0, 3);
        }
        aeevDayOfWeek.setFunction(dayText);

        aeevRepeat.setFunction(eventData.isRepeat == 1 ? R.string.on : R.string.off);
        aeevType.setFunction(eventData.eventType == MyApplication.Type_Once ? R.string.type_once : R.string.type_repeatedly);
        aeevSpacing.setFunction(eventData.spacing);
        aeevCount.setFunction(String.valueOf(eventData.count));
        // The stored function is used as an index into the functions array, so it must stay below
        // that array's length.
        aeevFunction.setFunction(getResources().getStringArray(R.array.functions)[eventData.eventFunction]);

        String mediaText = "";
        for (String mediaPath : eventData.mediaPaths) {
            // Shows only the file name after the last '/', so "/sdcard/Music/a.mp3" shows "a.mp3";
            // the random entry has no '/', lastIndexOf gives -1 and the whole title is shown.
            mediaText += (mediaText.equals("") ? "" : ", ") + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
        }
        aeevMedia.setFunction(mediaText);
        aeevRemind.setFunction(eventData.remind);
        aeevSpeekRemind.setFunction(eventData.isSpeekRemind == 1 ? R.string.on : R.string.off);
        aeevVibrate.setFunction(eventData.isVibrate == 1 ? R.string.on : R.string.off);
        aeevSystemFunction.setFunction(getResources().getStringArray(R.array.system_functions)[eventData.systemFunction]);

        // Hidden rows keep their values in eventData and save still writes them; only their
        // display is hidden.
        boolean isRepeatedly = eventData.eventType == MyApplication.Type_Repeatedly;
        aeevSpacing.setVisibility(isRepeatedly ? View.VISIBLE : View.GONE);
        aeevCount.setVisibility(isRepeatedly ? View.VISIBLE : View.GONE);
        aeevMedia.setVisibility(eventData.eventFunction == MyApplication.Function_AlarmClock ? View.VISIBLE : View.GONE);
        int remindVisibility = eventData.eventFunction == MyApplication.Function_Remind ? View.VISIBLE : View.GONE;
        aeevRemind.setVisibility(remindVisibility);
        aeevSpeekRemind.setVisibility(remindVisibility);
        aeevVibrate.setVisibility(remindVisibility);
        aeevSystemFunction.setVisibility(eventData.eventFunction == MyApplication.Function_SystemFunction ? View.VISIBLE : View.GONE);
    }

    /**
     * Every branch writes its result into eventData and then calls showData, so values and row
     * visibility are redrawn after each change.
     */
    private View.OnClickListener onRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == aeevTime) {
                // Splits "07:05" into "07" and "05", which Integer.valueOf parses to 7 and 5 to
                // preset the picker.
                String[] time = eventData.time.split(":");
                ShowDialog.showTimePickerDialog(AddEditEventActivity.this, Integer.valueOf(time[0]), Integer.valueOf(time[1]), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        eventData.time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                        showData();
                    }
                });
            } else if (v == aeevDayOfWeek) {
                showDayOfWeekDialog();
            } else if (v == aeevRepeat) {
                // 1 - flag toggles between 0 and 1; this holds only while the flag is one of those
                // two values.
                eventData.isRepeat = 1 - eventData.isRepeat;
                showData();
            } else if (v == aeevType) {
                ShowDialog.showItemDialog(AddEditEventActivity.this,
                        new String[]{getString(R.string.type_once), getString(R.string.type_repeatedly)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eventData.eventType = which;
                                // A one-off type runs once a day; a repeated one at least twice.
                                if (which == MyApplication.Type_Once) eventData.count = 0;
                                else if (eventData.count == 0) eventData.count = 1;
                                showData();
                            }
                        });
            } else if (v == aeevSpacing) {
                // The current "h:mm" spacing presets the dialog's hour and minute.
                String[] spacing = eventData.spacing.split(":");
                // The listener is set before showSpacingDialog, since the dialog reports back
                // through whatever listener is on showDialog at that moment.
                showDialog.setOnSpacingCallbackListener(new ShowDialog.OnSpacingCallbackListener() {
                    @Override
                    public void onSpacing(int hour, int minute) {
                        // A spacing of 0:00 would never move on, so it is not taken.
                        if (hour + minute > 0) {
                            eventData.spacing = hour + ":" + String.format(Locale.US, "%02d", minute);
                            showData();
                        }
                    }
                });
                showDialog.showSpacingDialog(AddEditEventActivity.this, getString(R.string.spacing), Integer.valueOf(spacing[0]), Integer.valueOf(spacing[1]), 12, 0);
            } else if (v == aeevCount) {
                // Offers counts 1 to 10; the chosen position is one less, so position 0 gives
                // count 1.
                final String[] counts = new String[10];
                for (int i = 0; i < counts.length; i++) counts[i] = String.valueOf(i + 1);
                ShowDialog.showItemDialog(AddEditEventActivity.this, getString(R.string.count), counts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventData.count = which + 1;
                        showData();
                    }
                });
            } else if (v == aeevFunction) {
                ShowDialog.showItemDialog(AddEditEventActivity.this, getResources().getStringArray(R.array.functions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventData.eventFunction = which;
                        // Re-runs the media rule on the current paths so allMediaPath and the
                        // random fallback stay consistent whatever function is picked.
                        setMediaPaths(eventData.mediaPaths);
                        showData();
                    }
                });
            } else if (v == aeevMedia) {
                showMediaChooseDialog();
            } else if (v == aeevRemind) {
                // Like the spacing dialog, the text dialog reports through the listener set on
                // showDialog just before it opens.
                showDialog.setOnEditTextCallbackListener(new ShowDialog.OnEditTextCallbackListener() {
                    @Override
                    public void onEditTextCallback(String text) {
                        eventData.remind = text;
                        showData();
                    }
                });
                showDialog.showEditTextDialog(AddEditEventActivity.this, getString(R.string.remind), eventData.remind);
            } else if (v == aeevSpeekRemind) {
                eventData.isSpeekRemind = 1 - eventData.isSpeekRemind;
                showData();
            } else if (v == aeevVibrate) {
                eventData.isVibrate = 1 - eventData.isVibrate;
                showData();
            } else if (v == aeevSystemFunction) {
                ShowDialog.showItemDialog(AddEditEventActivity.this, getResources().getStringArray(R.array.system_functions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventData.systemFunction = which;
                        showData();
                    }
                });
            }
        }
    };

    /**
     * The days in Calendar numbering (1 = Sunday), each in the colour the list gives it.
     */
    private void showDayOfWeekDialog() {
        String[] days = getResources().getStringArray(R.array.days_of_week);
        // Index 0 is Sunday, matching the days array and Calendar day 1, so entry i gets colour i
        // and day number i + 1.
        int[] colors = {GetColor.getSundayColor(), GetColor.getMondayColor(), GetColor.getTuesdayColor(),
                GetColor.getWednesdayColor(), GetColor.getThursdayColor(), GetColor.getFridayColor(), GetColor.getSaturdayColor()};
        // A mutable copy that the checkboxes edit directly; eventData only sees it when Done is
        // pressed, so dismissing the dialog discards the changes.
        final ArrayList<Integer> selectDays = ConverterJsonData.getIntegerArray(eventData.dayOfWeek);
        CharSequence[] items = new CharSequence[7];
        boolean[] checkedItems = new boolean[7];
        for (int i = 0; i < 7; i++) {
            SpannableString item = new SpannableString(days[i]);
            item.setSpan(new BackgroundColorSpan(colors[i]), 0, days[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            items[i] = item;
            checkedItems[i] = selectDays.contains(i + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.day_of_week)
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Integer.valueOf removes by value; remove(int) would treat the day number
                        // as a list position and remove the wrong entry.
                        if (isChecked) selectDays.add(which + 1);
                        else selectDays.remove(Integer.valueOf(which + 1));
                    }
                })
                .setNegativeButton(R.string.synezo_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sorts so the stored order does not depend on tap order: ticking Friday
                        // and then Monday stores [2, 6].
                        Collections.sort(selectDays);
                        eventData.dayOfWeek = ConverterJsonData.getStringByIntegerArray(selectDays);
                        showData();
                    }
                })
                .show();
    }

    /**
     * The music of the media store and a "random" entry, whose path is its own title, as
     * ClockRingActivity reads it. Nothing checked means random.
     */
    private void showMediaChooseDialog() {
        final ArrayList<MediaData> mediaDatas = new ArrayList<>();
        MediaData random = new MediaData();
        // The random entry's path equals its title, so a stored path of that title marks the
        // random choice.
        random.title = random.path = getString(R.string.random);
        mediaDatas.add(random);
        for (AudioData audioData : playAudio.getAudioData()) {
            MediaData mediaData = new MediaData();
            mediaData.id = audioData.id;
            mediaData.title = audioData.title;
            mediaData.path = audioData.path;
            mediaDatas.add(mediaData);
        }
        // Ticks every entry whose path is already among the event's media paths.
        for (MediaData mediaData : mediaDatas) {
            mediaData.isCheck = eventData.mediaPaths.contains(mediaData.path);
        }

        showDialog.setOnMediaChooseCallbackListener(new ShowDialog.OnMediaChooseCallbackListener() {
            @Override
            public void onMediaChoose() {
                // Stops any preview the dialog started before the choice is saved.
                playAudio.stop();
                ArrayList<String> mediaPaths = new ArrayList<>();
                for (MediaData mediaData : mediaDatas) {
                    if (mediaData.isCheck) mediaPaths.add(mediaData.path);
                }
                setMediaPaths(mediaPaths);
                showData();
            }
        });
        showDialog.showMediaChooseDialog(this, getString(R.string.media), mediaDatas, playAudio);
    }

    /**
     * An alarm clock with no sound chosen rings a random one, as ClockRingActivity needs a path.
     */
    private void setMediaPaths(ArrayList<String> mediaPaths) {
        // Mutates the list it is given; an empty choice becomes ["Random"] (or the locale's text
        // for it), so an alarm clock always has at least one path.
        if (mediaPaths.size() == 0) mediaPaths.add(getString(R.string.random));
        eventData.mediaPaths = mediaPaths;
        // allMediaPath is the single string form that save writes to the database.
        eventData.allMediaPath = ConverterJsonData.getStringByStringArray(mediaPaths);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                save();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves and schedules the event; an event with no day could never run, so it is refused.
     */
    private void save() {
        // Checked here rather than in the day dialog, so the user may clear every day while
        // editing and only saving is refused.
        if (ConverterJsonData.getIntegerArray(eventData.dayOfWeek).size() == 0) {
            ShowDialog.showMessageDialog(this, getString(R.string.no_day));
            return;
        }

        long id;
        if (from == MyApplication.Add) {
            // The insert returns the new row's id, which is scheduled and handed back below.
            id = UseSQLite.insertEvent(eventData.time, eventData.dayOfWeek, eventData.isRepeat,
                    eventData.eventType, eventData.spacing, eventData.count,
                    eventData.eventFunction, eventData.allMediaPath, eventData.remind,
                    eventData.isSpeekRemind, eventData.isVibrate, eventData.systemFunction);
        } else {
            id = eventData._id;
            // Cancels the alarm under the old category before the row changes, so no alarm from
            // the earlier settings stays pending.
            UseFunction.deleteEvent(this, oldCategory, id);
            UseSQLite.updateEvent(id, eventData.time, eventData.dayOfWeek, eventData.isRepeat,
                    eventData.eventType, eventData.spacing, eventData.count,
                    eventData.eventFunction, eventData.allMediaPath, eventData.remind,
                    eventData.isSpeekRemind, eventData.isVibrate, eventData.systemFunction, 1, 0);
        }
        // Scheduling runs for both add and edit, with the id from either branch.
        UseFunction.setAlarmManager(this, id, true);

        // MainActivity reads "id" and "from" to find the saved event and tell an add from an edit.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any preview still playing if the screen closes while the media dialog is open.
        playAudio.stop();
    }
}
