package com.synezo.timemanager.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.synezo.timemanager.R;

/**
 * Hour and minute picker for a spacing. When the highest hour is chosen, minutes are capped at
 * maxMinuteInMaxHour.
 */
public class SpacingView extends RelativeLayout
{
	private NumberPicker npHour;
	private NumberPicker npMinute;
	
	/**
	 * Defaults to 0 until setMaxMinuteInMaxHour is called.
	 */
	private int maxMinuteInMaxHour;
	
	// Limits the minutes when the highest hour is selected
	private NumberPicker.OnValueChangeListener onValueChangedListener = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue)
		{
			// Only the hour picker has this listener. It runs on user changes, and setValue calls
			// it too, so the cap also holds for a value that is set.
			if(newValue == npHour.getMaxValue()) npMinute.setMaxValue(maxMinuteInMaxHour);
			else npMinute.setMaxValue(59);
		}
	};
	
	public SpacingView(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		RelativeLayout relativeLayout = (RelativeLayout)layoutInflater.inflate(R.layout.spacing, this);
		
		npHour = (NumberPicker)relativeLayout.findViewById(R.id.npHour);
		npHour.setMinValue(0);
		npHour.setOnValueChangedListener(onValueChangedListener);
		
		npMinute = (NumberPicker)relativeLayout.findViewById(R.id.npMinute);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
	}

	public void setValue(int hour, int minute)
	{
		npHour.setValue(hour);
		onValueChangedListener.onValueChange(npHour, hour, npHour.getValue());
		npMinute.setValue(minute);
	}
	
	/**
	 * Setting this after a value may clamp the current hour.
	 */
	public void setMaxHour(int maxHour)
	{
		npHour.setMaxValue(maxHour);
	}
	
	public int getHour()
	{
		return npHour.getValue();
	}
	
	public void setMaxMinuteInMaxHour(int minute)
	{
		maxMinuteInMaxHour = minute;
	}
	
	public int getMinute()
	{
		return npMinute.getValue();
	}
}
