/*
 * Plain holder for one event, whose fields match the columns of the event table in EventSQLite;
 * mediaPaths has no column, while allMediaPath does.
 */
package com.synezo.timemanager.classdef;

import java.util.ArrayList;

public class EventData
{
	public long _id;
	
	public String time;
	public String dayOfWeek;
	public int isRepeat;
		
	public int eventType;
	public String spacing;
	public int count;
	
	public int eventFunction;
	public String allMediaPath;
	public ArrayList<String> mediaPaths;
	
	public String remind;
	public int isSpeekRemind;
	public int isVibrate;
	
	public int systemFunction;
	
	public int isRun;
	public int runCount;
}
