/*
 * Wraps the event table in TimeManagerSQL.db. It creates the table on construction and then gives
 * cursors over all rows, one row by _id, or the rows with isRun=1, and it inserts, updates and
 * deletes rows. The int fields are column indices in the order of the CREATE TABLE statement,
 * which is the order a query with a null column list returns, so callers pass them to Cursor
 * getters. Callers own the returned cursors.
 */
package com.synezo.timemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EventSQLite
{
	private final String db_name = "TimeManagerSQL.db";
	private final String table_name = "event";
	
	private DataSQLite dataSQLite;
	
	/**
	 * The chain gives _id 0, time 1, and so on up to runCount 14; a column added to the statement
	 * needs a matching place in this chain.
	 */
	public final int _id = 0;
	
	public final int time = _id + 1;
	public final int dayOfWeek = time + 1;
	public final int isRepeat = dayOfWeek + 1;
	
	public final int eventType = isRepeat + 1;
	public final int spacing = eventType + 1;
	public final int count = spacing + 1;
	
	public final int eventFunction = count + 1;
	public final int allMediaPath = eventFunction + 1;
	
	public final int remind = allMediaPath + 1;
	public final int isSpeekRemind = remind + 1;
	public final int isVibrate = isSpeekRemind + 1;
	
	public final int systemFunction = isVibrate + 1;
	
	public final int isRun = systemFunction + 1;
	public final int runCount = isRun + 1;
	
	//初始化
	public EventSQLite(Context context)
	{
		dataSQLite = new DataSQLite(context, db_name);
		
		createTable();
	}
	
	//建表
	public synchronized void createTable()
	{
		try
		{
			// The command is set before getWritableDatabase so that on the first open the helper's
			// onCreate runs it; the explicit execSQL after that also covers existing files, where
			// IF NOT EXISTS leaves the table as it is.
			dataSQLite.createTableCommand = "CREATE TABLE IF NOT EXISTS " + table_name +"(_id INTEGER PRIMARY KEY,time TEXT,dayOfWeek TEXT,isRepeat INTEGER,eventType INTEGER,spacing TEXT,count INTEGER,eventFunction INTEGER,allMediaPath TEXT,remind TEXT,isSpeekRemind INTEGER,isVibrate INTEGER,systemFunction INTEGER,isRun INTEGER,runCount INTEGER);";
			SQLiteDatabase db = dataSQLite.getWritableDatabase();
			db.execSQL(dataSQLite.createTableCommand);
		}
		catch(Exception e)
		{
			// A failure is only printed, so the constructor still returns.
			e.printStackTrace();
		}
	}
	
	//查表
	public Cursor selectTable()
	{
		SQLiteDatabase db = dataSQLite.getReadableDatabase();
		
		Cursor cursor = db.query(table_name, null, null, null, null, null, null, null);
		return cursor;
	}
	
	//查表某一行
	public Cursor selectTable(long rowID)
	{
		SQLiteDatabase db = dataSQLite.getReadableDatabase();
		
		// _id is the primary key, so this cursor holds zero or one row.
		Cursor cursor = db.query(table_name, null, "_id=" + rowID, null, null, null, null, null);
		return cursor;
	}
	
	//查找可以执行的事件
	public Cursor selectTableByCanRun()
	{
		SQLiteDatabase db = dataSQLite.getReadableDatabase();
		
		Cursor cursor = db.query(table_name, null, "isRun=1", null, null, null, null, null);
		return cursor;
	}
	
	//插行
	public synchronized long insertTable(ContentValues cv)
	{
		SQLiteDatabase db = dataSQLite.getWritableDatabase();
        // Returns the new row id; on failure insertOrThrow throws SQLException instead of
        // returning -1.
        return db.insertOrThrow(table_name, null, cv);
	}
	
	//修改行
	public synchronized void updateTable(long _id,ContentValues cv)
	{
		SQLiteDatabase db = dataSQLite.getWritableDatabase();
		// An _id that matches no row updates nothing and raises no error.
		db.update(table_name, cv, "_id=" + _id, null);
	}
	
	//删除行
	public synchronized void deleteTable(long _id)
	{
		SQLiteDatabase db = dataSQLite.getWritableDatabase();
		db.delete(table_name, "_id=" + _id, null);
	}
	
	//关闭连接
	public void closeDB()
	{
		// Closes the helper's open database; a later get-database call opens it again.
		dataSQLite.close();
	}
	
}
