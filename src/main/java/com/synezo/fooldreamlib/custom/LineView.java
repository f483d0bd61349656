package com.synezo.fooldreamlib.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synezo.fooldreamlib.GetResource;

public class LineView extends RelativeLayout {

    private View line;

    /**
     * The context-only constructor keeps this default and black, so it always yields a full-width
     * 1 px black line.
     */
    private int orientation = LinearLayout.VERTICAL;

    public LineView(Context context) {
        super(context);
        init(context, Color.BLACK);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, GetResource.getStyleableArray("LineView"));
        // Orientation must be read before init, because init picks the layout params from it.
        orientation = typedArray.getInt(GetResource.getStyleableId("LineView", "orientation"), LinearLayout.VERTICAL);
        int lineColor = typedArray.getColor(GetResource.getStyleableId("LineView", "lineColor"), Color.BLACK);
        typedArray.recycle();

        init(context, lineColor);
    }

    private void init(Context context, int lineColor)
    {
        line = new View(context);
        if(orientation == LinearLayout.VERTICAL) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            line.setLayoutParams(layoutParams);
            // The 1 px thickness replaces the WRAP_CONTENT passed above.
            line.getLayoutParams().height = 1;
        }else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            line.setLayoutParams(layoutParams);
            line.getLayoutParams().width = 1;
        }
        setLineColor(lineColor);
        addView(line);
    }

    public void setLineColor(int lineColor)
    {
        line.setBackgroundColor(lineColor);
    }

    public void setLineValue(int value)
    {
        // The value is a thickness in pixels, applied by editing the existing params in place.
        if(orientation == LinearLayout.VERTICAL) line.getLayoutParams().height = value;
        else line.getLayoutParams().width = value;
    }

}
