/*
 * Row view inflated from add_edit_event_cell with two labels. One is a fixed message read once
 * from the XML attribute message. The other is a function label that callers set, by resource id
 * or by string, and read back.
 */
package com.synezo.timemanager.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synezo.timemanager.R;

public class AddEditEventView extends RelativeLayout
{
	private TextView tvFunction;

	public AddEditEventView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.AddEditEventView);
		// recycle must follow the last read.
		String text = attribute.getString(R.styleable.AddEditEventView_message);
		attribute.recycle();
		
		init(text);
	}
	
	private void init(String text)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflating with this as the root attaches the layout's children to this RelativeLayout,
		// so the lookups below find them.
		View view = layoutInflater.inflate(R.layout.add_edit_event_cell, this);
		
		TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		tvMessage.setText(text);
		
		tvFunction = (TextView)view.findViewById(R.id.tvFunction);
	}

	public void setFunction(int resId)
	{
		tvFunction.setText(resId);
	}
	
	public void setFunction(String function)
	{
		tvFunction.setText(function);
	}

	/**
	 * Returns the label's current text, so a value set by resource id comes back as the resolved
	 * string.
	 */
	public String getFunction() 
	{
		return tvFunction.getText().toString();
	}
}
