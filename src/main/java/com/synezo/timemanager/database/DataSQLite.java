/*
 * SQLiteOpenHelper whose onCreate runs whatever statement the owner put in createTableCommand; the
 * version is fixed at 1 and onUpgrade does nothing.
 */
package com.synezo.timemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DataSQLite extends SQLiteOpenHelper
{
	private static final int VERSION = 1;
	public String createTableCommand = "";
	
	public DataSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public DataSQLite(Context context, String name)
	{
		this(context, name, null, VERSION); 
		
		createTableCommand = "";
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database file is first created, during a get-database call; an empty
		// command creates no table.
		if(!TextUtils.isEmpty(createTableCommand)) db.execSQL(createTableCommand);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
			
	}
}
