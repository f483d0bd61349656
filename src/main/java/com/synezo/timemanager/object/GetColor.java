/*
 * Static lookups that turn each weekday's colour resource into a packed int, resolved through the
 * shared context held in CommonValue, so that context must be set before any getter is called.
 */
package com.synezo.timemanager.object;

import com.synezo.fooldreamlib.CommonValue;
import com.synezo.timemanager.R;

/**
 * GetColor
 */
public class GetColor
{
    /**
     * All seven getters follow one pattern: fetch the Resources from the shared context at call
     * time and return the colour for one weekday.
     */
    public static int getSundayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.sundayColor);
    }

    public static int getMondayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.mondayColor);
    }

    public static int getTuesdayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.tuesdayColor);
    }

    public static int getWednesdayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.wednesdayColor);
    }

    public static int getThursdayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.thursdayColor);
    }

    public static int getFridayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.fridayColor);
    }

    public static int getSaturdayColor()
    {
        return CommonValue.context.getResources().getColor(R.color.saturdayColor);
    }
}
