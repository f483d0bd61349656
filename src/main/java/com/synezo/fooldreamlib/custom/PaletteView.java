/*
 * Four seek bars pick alpha, red, green and blue. Each move updates the matching component field,
 * repaints a preview view and reports the packed colour to an optional listener. The fields are
 * what getColor reads, and both the setters and the bar callback write them, so a value set in
 * code and one dragged by the user end up in the same place. Starting values come from the XML
 * attributes or from the defaults, which give opaque black.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.synezo.fooldreamlib.GetResource;

/**
 * Inflating with a null root, as init does, drops the layout root's own layout parameters when it
 * is added here.
 */
@SuppressLint("InflateParams")
public class PaletteView extends RelativeLayout {

    /**
     * The attribute constructor overwrites these defaults before init pushes them into the bars.
     */
    private int alpha_progress = 255, red_progress = 0, green_progress = 0, blue_progress = 0;

    private OnColorChangeListener onColorChangeListener;

    private SeekBar alphaSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    /**
     * Preview swatch whose background follows the picked colour.
     */
    private View view;

    public PaletteView(Context context) {
        super(context);
        init(context, 0);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to the same default as its field; view_visibility defaults to
        // 0, which is View.VISIBLE.
        TypedArray a = context.obtainStyledAttributes(attrs, GetResource.getStyleableArray("PaletteView"));
        alpha_progress = a.getInteger(GetResource.getStyleableId("PaletteView", "alpha_progress"), 255);
        red_progress = a.getInteger(GetResource.getStyleableId("PaletteView", "red_progress"), 0);
        green_progress = a.getInteger(GetResource.getStyleableId("PaletteView", "green_progress"), 0);
        blue_progress = a.getInteger(GetResource.getStyleableId("PaletteView", "blue_progress"), 0);
        int view_visibility = a.getInteger(GetResource.getStyleableId("PaletteView", "view_visibility"), 0);
        // Recycled as soon as the values are copied out; the array must not be read after this.
        a.recycle();

        init(context, view_visibility);
    }

    private void init(Context context, int view_visibility) {
        RelativeLayout paletteView = (RelativeLayout) LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_palette"), null);
        addView(paletteView);

        alphaSeekBar = (SeekBar) paletteView.findViewById(GetResource.getIdResId("alphaSeekBar"));
        // The shared listener is a field initialiser, which Java runs before this constructor
        // body, so it is already set here even though it is declared lower in the class.
        alphaSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        redSeekBar = (SeekBar) paletteView.findViewById(GetResource.getIdResId("redSeekBar"));
        redSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        greenSeekBar = (SeekBar) paletteView.findViewById(GetResource.getIdResId("greenSeekBar"));
        greenSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        blueSeekBar = (SeekBar) paletteView.findViewById(GetResource.getIdResId("blueSeekBar"));
        blueSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        view = paletteView.findViewById(GetResource.getIdResId("view"));

        // Runs after the listeners are attached, so any bar whose value changes here fires
        // onProgressChanged and paints the preview.
        setAlphaProgress(alpha_progress);
        setRedProgress(red_progress);
        setGreenProgress(green_progress);
        setBlueProgress(blue_progress);

        setViewVisibility(view_visibility);
    }


    /**
     * Stores the field first, so getColor reflects the value even when the bar's value is
     * unchanged and no callback follows.
     */
    public void setAlphaProgress(int progress) {
        alpha_progress = progress;
        alphaSeekBar.setProgress(alpha_progress);
    }

    /**
     * Hides only the bar; its value still feeds getColor, which is how PaletteDialog keeps alpha
     * at 255.
     */
    public void setAlphaProgressVisibility(int visibility) {
        alphaSeekBar.setVisibility(visibility);
    }

    public void setRedProgress(int progress) {
        red_progress = progress;
        redSeekBar.setProgress(red_progress);
    }

    public void setGreenProgress(int progress) {
        green_progress = progress;
        greenSeekBar.setProgress(green_progress);
    }

    public void setBlueProgress(int progress) {
        blue_progress = progress;
        blueSeekBar.setProgress(blue_progress);
    }

    public void setViewVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    private void setViewBackground() {
        // Called only from the bar callback, so the preview changes when a bar's value changes,
        // not when a field is written directly.
        view.setBackgroundColor(getColor());
    }

    public int getColor() {
        // Each component is expected in 0 to 255; for example 128, 255, 0, 0 packs to 0x80FF0000.
        return Color.argb(alpha_progress, red_progress, green_progress, blue_progress);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The moved bar is identified by its resource id, looked up again on each change; only
            // its own field is set, and the others keep their values.
            if (seekBar.getId() == GetResource.getIdResId("alphaSeekBar")) {
                alpha_progress = progress;
            } else if (seekBar.getId() == GetResource.getIdResId("redSeekBar")) {
                red_progress = progress;
            } else if (seekBar.getId() == GetResource.getIdResId("greenSeekBar")) {
                green_progress = progress;
            } else if (seekBar.getId() == GetResource.getIdResId("blueSeekBar")) {
                blue_progress = progress;
            }
            setViewBackground();
            if (onColorChangeListener != null) {
                // Fires for changes made in code as well as by the user, since fromUser is not
                // checked.
                onColorChangeListener.onColorChange(getColor());
            }
        }
    };

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }
}
