/*
 * Public-field holder of a year, month and day, plus an isInMonth int.
 */
package com.synezo.fooldreamlib.classdef;

public class BaseMonthCalendarData {
    public int isInMonth;
    public int day;
    public int month;
    public int year;
}
