/*
 * Static data access for the event table. Each method opens an EventSQLite helper on the
 * application context, runs one insert, update, select or delete, and closes the helper before
 * returning, so no connection is held between calls. Rows become EventData objects through one
 * shared mapper, which also parses the stored JSON list of media paths. Updates use sentinel
 * values that mean "leave unchanged": an empty string for text columns and -1 for numeric ones.
 */
package com.synezo.timemanager.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.synezo.fooldreamlib.ConverterJsonData;
import com.synezo.timemanager.MyApplication;
import com.synezo.timemanager.classdef.EventData;
import com.synezo.timemanager.database.EventSQLite;

import java.util.ArrayList;

/**
 * UseSQLite
 */
public class UseSQLite
{
    /**
     * New events always start with isRun set to 1 and runCount set to 0. dayOfWeek and
     * allMediaPath are stored as JSON text and read back through ConverterJsonData; the id
     * returned is the one insertTable gives back.
     */
    public static long insertEvent(String time, String dayOfWeek, int isRepeat,
                                  int eventType, String spacing, int count,
                                  int eventFunction, String allMediaPath, String remind,
                                  int isSpeekRemind, int isVibrate, int systemFunction)
    {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("dayOfWeek", dayOfWeek);
        cv.put("isRepeat", isRepeat);
        cv.put("eventType", eventType);
        cv.put("spacing", spacing);
        cv.put("count", count);
        cv.put("eventFunction", eventFunction);
        cv.put("allMediaPath", allMediaPath);
        cv.put("remind", remind);
        cv.put("isSpeekRemind", isSpeekRemind);
        cv.put("isVibrate", isVibrate);
        cv.put("systemFunction", systemFunction);
        cv.put("isRun", 1);
        cv.put("runCount", 0);
        
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        long id = eventSQLite.insertTable(cv);
        eventSQLite.closeDB();
        return id;
    }

    /**
     * Changes only the run state: every other argument is a skip sentinel, so only isRun and
     * runCount are written, and either can itself be -1 to leave it as it is.
     */
    public static void updateEvent(long _id, int isRun, int runCount)
    {
        updateEvent(_id, "", "", -1, -1, "", -1, -1, "", "", -1, -1, -1, isRun, runCount);
    }

    public static void updateEvent(long _id, String time, String dayOfWeek, int isRepeat,
                                   int eventType, String spacing, int count,
                                   int eventFunction, String allMediaPath, String remind,
                                   int isSpeekRemind, int isVibrate, int systemFunction,
                                   int isRun, int runCount)
    {
        // A field is put only when it differs from its sentinel, so this method cannot write an
        // empty string or -1 into any column. If every argument is a sentinel, cv stays empty.
        ContentValues cv = new ContentValues();
        if (!time.equals("")) cv.put("time", time);
        if (!dayOfWeek.equals("")) cv.put("dayOfWeek", dayOfWeek);
        if (isRepeat != -1) cv.put("isRepeat", isRepeat);
        if (eventType != -1) cv.put("eventType", eventType);
        if (!spacing.equals("")) cv.put("spacing", spacing);
        if (count != -1) cv.put("count", count);
        if (eventFunction != -1) cv.put("eventFunction", eventFunction);
        if (!allMediaPath.equals("")) cv.put("allMediaPath", allMediaPath);
        if (!remind.equals("")) cv.put("remind", remind);
        if (isSpeekRemind != -1) cv.put("isSpeekRemind", isSpeekRemind);
        if (isVibrate != -1) cv.put("isVibrate", isVibrate);
        if (systemFunction != -1) cv.put("systemFunction", systemFunction);
        if (isRun != -1) cv.put("isRun", isRun);
        if (runCount != -1) cv.put("runCount", runCount);

        updateEvent(_id, cv);
    }

    /**
     * Takes ready-made ContentValues for callers that build their own set of columns.
     */
    public static void updateEvent(long _id, ContentValues cv)
    {
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        eventSQLite.updateTable(_id, cv);
        eventSQLite.closeDB();
    }

    public static ArrayList<EventData> selectEvent()
    {
        ArrayList<EventData> eventDatas = new ArrayList<EventData>();
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        Cursor cursor = eventSQLite.selectTable();
        // Every row is mapped into an EventData before the cursor and the database are closed.
        while (cursor.moveToNext())
        {
            eventDatas.add(getEventData(cursor, eventSQLite));
        }
        if (!cursor.isClosed()) cursor.close();
        eventSQLite.closeDB();
        return eventDatas;
    }

    /**
     * Same as selectEvent(), except the rows come from selectTableByCanRun.
     */
    public static ArrayList<EventData> selectEventByCanRun()
    {
        ArrayList<EventData> eventDatas = new ArrayList<EventData>();
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        Cursor cursor = eventSQLite.selectTableByCanRun();
        while (cursor.moveToNext())
        {
            eventDatas.add(getEventData(cursor, eventSQLite));
        }
        if (!cursor.isClosed()) cursor.close();
        eventSQLite.closeDB();
        return eventDatas;
    }

    public static EventData selectEvent(long _id)
    {
        EventData eventData = null;
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        Cursor cursor = eventSQLite.selectTable(_id);
        // If several rows come back, the last one wins; if none comes back, the result stays null.
        while (cursor.moveToNext())
        {
            eventData = getEventData(cursor, eventSQLite);
        }
        if (!cursor.isClosed()) cursor.close();
        eventSQLite.closeDB();
        return eventData;
    }

    // Column indices follow the table layout defined in EventSQLite
    private static EventData getEventData(Cursor cursor, EventSQLite eventSQLite)
    {
        EventData eventData = new EventData();
        eventData._id = cursor.getLong(eventSQLite._id);
        eventData.time = cursor.getString(eventSQLite.time);
        eventData.dayOfWeek = cursor.getString(eventSQLite.dayOfWeek);
        eventData.isRepeat = cursor.getInt(eventSQLite.isRepeat);
        eventData.eventType = cursor.getInt(eventSQLite.eventType);
        eventData.spacing = cursor.getString(eventSQLite.spacing);
        eventData.count = cursor.getInt(eventSQLite.count);
        eventData.eventFunction = cursor.getInt(eventSQLite.eventFunction);
        eventData.allMediaPath = cursor.getString(eventSQLite.allMediaPath);
        // mediaPaths is derived from allMediaPath right here, so after a read both fields describe
        // the same list.
        eventData.mediaPaths = ConverterJsonData.getStringArray(eventData.allMediaPath);
        eventData.remind = cursor.getString(eventSQLite.remind);
        eventData.isSpeekRemind = cursor.getInt(eventSQLite.isSpeekRemind);
        eventData.isVibrate = cursor.getInt(eventSQLite.isVibrate);
        eventData.systemFunction = cursor.getInt(eventSQLite.systemFunction);
        eventData.isRun = cursor.getInt(eventSQLite.isRun);
        eventData.runCount = cursor.getInt(eventSQLite.runCount);
        return eventData;
    }

    /**
     * Removes only the row. Any alarm for the event is cancelled separately through
     * UseFunction.deleteEvent, whose category must be built from the event data before the row is
     * gone.
     */
    public static void deleteEvent(long _id)
    {
        EventSQLite eventSQLite = new EventSQLite(MyApplication.context);
        eventSQLite.deleteTable(_id);
        eventSQLite.closeDB();
    }
}
