/*
 * Lists stored events sorted by hour and minute, showing each one's time, highlighted weekdays,
 * repeat mark and an icon for its function. The time and icons are tinted green when the event
 * runs and grey when it does not. eventDatas is loaded from UseSQLite once in onCreate and later
 * patched in place by an update broadcast, by the add/edit screen's result and by each row's
 * toggle and delete actions. Additions, edits and deletions go through showData, which re-sorts
 * and swaps between the list and the empty notice. Then notifyDataSetChanged makes the adapter
 * redraw.
 */
package com.synezo.timemanager;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synezo.fooldreamlib.BaseAppCompatActivity;
import com.synezo.fooldreamlib.ConverterJsonData;
import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.object.GetColor;
import com.synezo.timemanager.object.GoActivity;
import com.synezo.timemanager.object.ShowDialog;
import com.synezo.timemanager.object.UseFunction;
import com.synezo.timemanager.object.UseSQLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends BaseAppCompatActivity {
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Shared by the adapter, the receiver, the result handler and the row listeners; entries are
     * changed in place, so views bound to an entry see new values.
     */
    private ArrayList<EventData> eventDatas;
    private TextView tvNoData;

    /**
     * Acts only on the app's update action. The event id is looked up again in SQLite and copied
     * into the matching entry; a null lookup changes nothing. An id not in the list still triggers
     * a re-sort and redraw.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.broadcast.equals(intent.getAction())) {
                EventData eventData = UseSQLite.selectEvent(intent.getLongExtra("event_id", -1));

                if (null != eventData) {
                    updateEventData(eventData);

                    showData();
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded before the receiver is registered and the adapter built, since both read this
        // list.
        eventDatas = UseSQLite.selectEvent();

        // Registered here and unregistered in onDestroy, tying broadcast updates to this
        // activity's lifetime.
        registerReceiver(broadcastReceiver, new IntentFilter(MyApplication.broadcast));

        initToolbar(R.string.app_name, false, R.menu.main_menu);

        listView = (ListView)findViewById(R.id.listView);

        listAdapter = new ListAdapter();

        listView.setAdapter(listAdapter);

        tvNoData = (TextView)findViewById(R.id.tvNoData);

        // The result is not used here; the call only prompts for storage access at startup when it
        // is not yet granted.
        verifyStoragePermissions();

        showData();
    }

    /**
     * Returns true only when read access to external storage is already granted. Otherwise it
     * requests it with code 100 and returns false, so a caller gets false even if the user grants
     * access afterwards and must ask again later.
     */
    private boolean verifyStoragePermissions() {
        boolean isPermit = false;

        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    100);
        } else {
            isPermit = true;
        }

        return isPermit;
    }

    /**
     * Called after additions, edits and deletions; sorting first keeps rows in time order, then
     * tvNoData replaces the list when it is empty.
     */
    private void showData() {
        sort();

        if (eventDatas.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders by the integer before the colon, then by the one after. "9:30" against "10:05" gives
     * 9 - 10 = -1, so 9:30 comes first. "7:45" against "7:05" has equal hours, so minutes decide:
     * 45 - 5 = 40, and 7:05 comes first. A time without a colon or with non-numeric parts throws.
     */
    private void sort() {
        Collections.sort(eventDatas, new Comparator<EventData>() {
            @Override
            public int compare(EventData lhs, EventData rhs) {
                String[] lTime = lhs.time.split(":");
                String[] rTime = rhs.time.split(":");

                if (!lTime[0].equals(rTime[0])) {
                    return Integer.valueOf(lTime[0]) - Integer.valueOf(rTime[0]);
                } else {
                    return Integer.valueOf(lTime[1]) - Integer.valueOf(rTime[1]);
                }
            }
        });
    }

    /**
     * Copies the fresh values into the entry with the same _id, keeping the existing object so the
     * ViewTag bound to it stays valid. It stops at the first match, and an unknown id leaves the
     * list unchanged.
     */
    private void updateEventData(EventData updateEventData) {
        for (EventData eventData : eventDatas) {
            if (eventData._id == updateEventData._id) {
                syncEventData(eventData, updateEventData);

                break;
            }
        }
    }

    /**
     * _id is not copied because the caller already matched on it; a field added to EventData must
     * be added here too or updates will skip it.
     */
    private void syncEventData(EventData oldEventData, EventData newEventData) {
        oldEventData.time = newEventData.time;
        oldEventData.dayOfWeek = newEventData.dayOfWeek;
        oldEventData.isRepeat = newEventData.isRepeat;
        oldEventData.eventType = newEventData.eventType;
        oldEventData.spacing = newEventData.spacing;
        oldEventData.count = newEventData.count;
        oldEventData.eventFunction = newEventData.eventFunction;
        oldEventData.allMediaPath = newEventData.allMediaPath;
        oldEventData.mediaPaths = newEventData.mediaPaths;
        oldEventData.remind = newEventData.remind;
        oldEventData.isSpeekRemind = newEventData.isSpeekRemind;
        oldEventData.isVibrate = newEventData.isVibrate;
        oldEventData.systemFunction = newEventData.systemFunction;
        oldEventData.isRun = newEventData.isRun;
        oldEventData.runCount = newEventData.runCount;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    /**
     * Add opens the add/edit screen with id -1 only when storage access is already granted.
     * Otherwise permission is requested, and the tap still counts as consumed. Other items go to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumeEvent;

        switch (item.getItemId()) {
            case R.id.menu_add:
                if (verifyStoragePermissions()) {
                    GoActivity.goAddEditEventActivity(this, MyApplication.Add, -1, false);
                }

                isConsumeEvent = true;
                break;
            default:
                isConsumeEvent = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumeEvent;
    }

    /**
     * Caches one row's views plus the event it currently shows. The same object is the tag of both
     * the row and its icon, so listeners created once per row act on whichever event the row was
     * last bound to.
     */
    private class ViewTag {
        private TextView tvTime, tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday;
        private ImageView ivRepeat, ivIcon;
        private EventData eventData;

        private ViewTag(TextView tvTime, TextView tvSunday, TextView tvMonday, TextView tvTuesday,
                        TextView tvWednesday, TextView tvThursday, TextView tvFriday, TextView tvSaturday,
                        ImageView ivRepeat, ImageView ivIcon, EventData eventData) {
            this.tvTime = tvTime;
            this.tvSunday = tvSunday;
            this.tvMonday = tvMonday;
            this.tvTuesday = tvTuesday;
            this.tvWednesday = tvWednesday;
            this.tvThursday = tvThursday;
            this.tvFriday = tvFriday;
            this.tvSaturday = tvSaturday;
            this.ivRepeat = ivRepeat;
            this.ivIcon = ivIcon;
            this.eventData = eventData;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                // Only RESULT_OK is handled. The saved event is reloaded from SQLite by the id
                // extra, and a null lookup leaves the list as it was.
                EventData eventData = UseSQLite.selectEvent(data.getLongExtra("id", -1));

                if (null != eventData) {
                    // A missing from extra reads as 0, which equals Add, so such a result is
                    // appended as a new entry.
                    if (data.getIntExtra("from", 0) == MyApplication.Add) { // 0：新增、1：編輯
                        eventDatas.add(eventData);
                    } else {
                        updateEventData(eventData);
                    }

                    showData();
                    listAdapter.notifyDataSetChanged();
                }
        }
    }

    /**
     * Rows map one to one onto eventDatas by index, so an item id is just its position and changes
     * whenever a sort reorders the list.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return eventDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return eventDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EventData eventData = (EventData) getItem(position);

            ViewTag viewTag;

            // The ViewTag and listeners are built only when a row is first inflated; a recycled
            // view reuses them and only its bound event changes below.
            if (null == view) {
                view = LayoutInflater.from(MainActivity.this).inflate(R.layout.event_cell, null);

                viewTag = new ViewTag(
                        (TextView)view.findViewById(R.id.tvTime),
                        (TextView)view.findViewById(R.id.tvSunday),
                        (TextView)view.findViewById(R.id.tvMonday),
                        (TextView)view.findViewById(R.id.tvTuesday),
                        (TextView)view.findViewById(R.id.tvWednesday),
                        (TextView)view.findViewById(R.id.tvThursday),
                        (TextView)view.findViewById(R.id.tvFriday),
                        (TextView)view.findViewById(R.id.tvSaturday),
                        (ImageView)view.findViewById(R.id.ivRepeat),
                        (ImageView)view.findViewById(R.id.ivIcon),
                        null);

                view.setTag(viewTag);

                // The icon needs the same tag because its click handler receives the icon, not the
                // row.
                viewTag.ivIcon.setTag(viewTag);

                // Flips isRun. Turning on schedules the event through setAlarmManager; turning off
                // deletes the scheduled event for its category. Either way the new flag is written
                // to SQLite with 0 as the third argument. The row is then redrawn without a
                // re-sort, since times did not change.
                viewTag.ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewTag viewTag = (ViewTag)v.getTag();

                        if (viewTag.eventData.isRun == 0) {
                            viewTag.eventData.isRun = 1;

                            UseFunction.setAlarmManager(MainActivity.this, viewTag.eventData, true);
                        } else {
                            viewTag.eventData.isRun = 0;

                            UseFunction.deleteEvent(MainActivity.this, UseFunction.getCategory(viewTag.eventData), viewTag.eventData._id);
                        }

                        UseSQLite.updateEvent(viewTag.eventData._id, viewTag.eventData.isRun, 0);

                        listAdapter.notifyDataSetChanged();
                    }
                });

                // A plain tap opens the edit screen for the event this row is bound to at the
                // moment of the tap.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewTag viewTag = (ViewTag)v.getTag();

                        GoActivity.goAddEditEventActivity(MainActivity.this, MyApplication.Edit, viewTag.eventData._id, false);
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final ViewTag viewTag = (ViewTag)v.getTag();

                        // Index 0 edits. Index 1 removes the scheduled event first, then the
                        // SQLite row, then the list entry, and refreshes through showData before
                        // redrawing.
                        ShowDialog.showItemDialog(MainActivity.this,
                                new String[]{getString(R.string.edit), getString(R.string.delete)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            GoActivity.goAddEditEventActivity(MainActivity.this, MyApplication.Edit, viewTag.eventData._id, false);
                                        } else if (which == 1) {
                                            UseFunction.deleteEvent(MainActivity.this, UseFunction.getCategory(viewTag.eventData), viewTag.eventData._id);

                                            UseSQLite.deleteEvent(viewTag.eventData._id);

                                            eventDatas.remove(viewTag.eventData);

                                            showData();

                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                        // The long press is consumed, so lifting the finger does not also click the row.
                        return true;
                    }
                });
            } else {
                viewTag = (ViewTag)view.getTag();
            }

            // Runs for new and recycled views alike, so the listeners created above act on the
            // event now at this position.
            viewTag.eventData = eventData;

            // Everything is reset first because a recycled view still shows the previous event's
            // highlights, repeat mark and icon.
            viewTag.ivRepeat.setVisibility(View.GONE);
            viewTag.tvSunday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvMonday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvTuesday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvWednesday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvThursday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvFriday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.tvSaturday.setBackgroundColor(Color.TRANSPARENT);
            viewTag.ivIcon.setImageDrawable(null);
            viewTag.ivIcon.setVisibility(View.GONE);

            viewTag.tvTime.setText(eventData.time);

            // dayOfWeek becomes a list of integers. 1 lights the Sunday cell, and so on up to 7
            // for Saturday; other values light nothing.
            ArrayList<Integer> daysOfWeek = ConverterJsonData.getIntegerArray(eventData.dayOfWeek);

            if (daysOfWeek.contains(1)) {
                viewTag.tvSunday.setBackgroundColor(GetColor.getSundayColor());
            }
            if (daysOfWeek.contains(2)) {
                viewTag.tvMonday.setBackgroundColor(GetColor.getMondayColor());
            }
            if (daysOfWeek.contains(3)) {
                viewTag.tvTuesday.setBackgroundColor(GetColor.getTuesdayColor());
            }
            if (daysOfWeek.contains(4)) {
                viewTag.tvWednesday.setBackgroundColor(GetColor.getWednesdayColor());
            }
            if (daysOfWeek.contains(5)) {
                viewTag.tvThursday.setBackgroundColor(GetColor.getThursdayColor());
            }
            if (daysOfWeek.contains(6)) {
                viewTag.tvFriday.setBackgroundColor(GetColor.getFridayColor());
            }
            if (daysOfWeek.contains(7)) {
                viewTag.tvSaturday.setBackgroundColor(GetColor.getSaturdayColor());
            }

            if (eventData.isRepeat == 1) {
                viewTag.ivRepeat.setVisibility(View.VISIBLE);
            }

            // The icon follows eventFunction and, for system functions, systemFunction; a value
            // not matched here leaves the icon hidden by the reset above.
            if (eventData.eventFunction == MyApplication.Function_AlarmClock) {
                viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_clock_white_48dp));
                viewTag.ivIcon.setVisibility(View.VISIBLE);
            } else if (eventData.eventFunction == MyApplication.Function_Remind) {
                viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_remind_white_48dp));
                viewTag.ivIcon.setVisibility(View.VISIBLE);
            } else if (eventData.eventFunction == MyApplication.Function_SystemFunction) {
                if (eventData.systemFunction == MyApplication.RingMode) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_volume_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.VibrateMode) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_vibrate_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.SilentMode) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_mute_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.OpenWifi) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_wifi_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.CloseWifi) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_no_wifi_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.OpenBluetooth) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_bluetooth_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.CloseBluetooth) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_bluetooth_disabled_white_48dp));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.OpenAp) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_wifiap));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                } else if (eventData.systemFunction == MyApplication.CloseAp) {
                    viewTag.ivIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_no_wifiap));
                    viewTag.ivIcon.setVisibility(View.VISIBLE);
                }
            }

            // ARGB colours with alpha 0x77, about 47% opacity: near-black when isRun is 0, green
            // for any other value.
            if (eventData.isRun == 0) {
                viewTag.tvTime.setTextColor(0x77000000);
                viewTag.ivRepeat.setColorFilter(0x77000000);
                viewTag.ivIcon.setColorFilter(0x77000000);
            } else {
                viewTag.tvTime.setTextColor(0x7700EE00);
                viewTag.ivRepeat.setColorFilter(0x7700EE00);
                viewTag.ivIcon.setColorFilter(0x7700EE00);
            }

            return view;
        }
    }

    /**
     * Pairs with the registration in onCreate; without it the receiver would outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(broadcastReceiver);
    }
}
