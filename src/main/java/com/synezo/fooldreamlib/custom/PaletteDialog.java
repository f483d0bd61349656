/*
 * Shows a colour picker in an AlertDialog and hands the chosen colour to one OnCallBackListener
 * when Done is pressed. The public overloads differ only in how they seed the bars and whether the
 * alpha bar shows. All of them end in the private builder, which creates a fresh PaletteView for
 * each dialog.
 */
package com.synezo.fooldreamlib.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.synezo.fooldreamlib.GetResource;

public class PaletteDialog {
    /**
     * Read when Done is clicked, not when the dialog opens, so it may be set after showDialog.
     */
    private OnCallBackListener onCallBackListener;

    public void showDialog(Activity context, int color) {
        // Splits a packed colour into its components: 0x80FF0000 gives alpha 128, red 255, green 0
        // and blue 0, with the alpha bar shown.
        showDialog(context, Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color), true);
    }

    public void showDialog(Activity context, int redProgress, int greenProgress, int blueProgress) {
        // Alpha is fixed at 255 and its bar hidden, so the result is fully opaque.
        showDialog(context, 255, redProgress, greenProgress, blueProgress, false);
    }


    public void showDialog(Activity context, int alphaProgress, int redProgress, int greenProgress, int blueProgress) {
        showDialog(context, alphaProgress, redProgress, greenProgress, blueProgress, true);
    }

    private void showDialog(Activity context, int alphaProgress, int redProgress, int greenProgress, int blueProgress, boolean showAlpha) {
        final PaletteView paletteView = new PaletteView(context);
        paletteView.setAlphaProgress(alphaProgress);
        paletteView.setRedProgress(redProgress);
        paletteView.setGreenProgress(greenProgress);
        paletteView.setBlueProgress(blueProgress);
        if (!showAlpha) {
            paletteView.setAlphaProgressVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(GetResource.getString("synezo_palette"));
        builder.setView(paletteView);
        builder.setPositiveButton(GetResource.getString("synezo_done"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (onCallBackListener != null) {
                    // getColor packs the bars' values at the moment of the click; Cancel, or
                    // closing the dialog any other way, gives no callback.
                    onCallBackListener.onCallBack(paletteView.getColor());
                }
            }
        });
        builder.setNegativeButton(GetResource.getString("synezo_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }

    public interface OnCallBackListener {
        void onCallBack(int color);
    }
}
