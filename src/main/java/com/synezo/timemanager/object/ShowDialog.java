/*
 * Builds two AlertDialogs around custom views: one for picking an hour and minute interval with an
 * upper bound, one for choosing media files with a player available for previews. Each dialog
 * reports back through a listener field on this instance, which is registered with its setter and
 * read only when the done button is tapped. A null listener makes done simply close the dialog.
 * Because the listener is a field and not a parameter, showing a dialog again reuses whichever
 * listener was set last.
 */
package com.synezo.timemanager.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;

import com.synezo.fooldreamlib.BaseShowDialog;
import com.synezo.fooldreamlib.GetResource;
import com.synezo.fooldreamlib.PlayAudio;
import com.synezo.timemanager.R;
import com.synezo.timemanager.classdef.MediaData;
import com.synezo.timemanager.custom.MediaChooseView;
import com.synezo.timemanager.custom.SpacingView;

import java.util.ArrayList;

/**
 * ShowDialog
 */
public class ShowDialog extends BaseShowDialog
{
    //间隔时间选择框部分
    private OnSpacingCallbackListener onSpacingCallbackListener;
    public interface OnSpacingCallbackListener {
        public void onSpacing(int hour, int minute);
    }
    /**
     * The limits are handed to the view before the starting hour and minute, so setValue runs with
     * the bounds already in place.
     */
    public void showSpacingDialog(Activity activity, String title, int hour, int minute, int maxHour, int maxMinuteInMaxHour)
    {
        final SpacingView spacingView = new SpacingView(activity);
        spacingView.setMaxHour(maxHour);
        spacingView.setMaxMinuteInMaxHour(maxMinuteInMaxHour);
        spacingView.setValue(hour, minute);
        spacingView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An empty title leaves the dialog untitled; title must not be null, since equals is
        // called on it.
        if (!title.equals("")) builder.setTitle(title);
        builder.setView(spacingView);
        // Done is placed on the negative button and cancel on the positive one; the hour and
        // minute are read from the view only at the moment done is tapped.
        builder.setNegativeButton(activity.getString(R.string.synezo_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onSpacingCallbackListener != null) {
                    onSpacingCallbackListener.onSpacing(spacingView.getHour(), spacingView.getMinute());
                }
            }
        });
        // Cancel has no listener, so it only dismisses and onSpacing is not called. Its label is
        // looked up by resource name, unlike the done label, which comes from R.
        builder.setPositiveButton(GetResource.getString("synezo_cancel"), null);
        builder.show();
    }
    public void setOnSpacingCallbackListener(OnSpacingCallbackListener onSpacingCallbackListener) {
        this.onSpacingCallbackListener = onSpacingCallbackListener;
    }
    //间隔时间选择框部分 END

    //媒体文件选择框部分
    private OnMediaChooseCallbackListener onMediaChooseCallbackListener;
    public interface OnMediaChooseCallbackListener {
        public void onMediaChoose();
    }
    /**
     * The callback carries no values, unlike onSpacing, so whatever was chosen in the view is not
     * passed through it.
     */
    public void showMediaChooseDialog(Activity activity, String title, ArrayList<MediaData> mediaDatas, PlayAudio playAudio)
    {
        final MediaChooseView mediaChooseView = new MediaChooseView(activity);
        mediaChooseView.setMediaData(mediaDatas, playAudio);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!title.equals("")) builder.setTitle(title);
        builder.setView(mediaChooseView);
        builder.setNegativeButton(activity.getString(R.string.synezo_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onMediaChooseCallbackListener != null) {
                    onMediaChooseCallbackListener.onMediaChoose();
                }
            }
        });
        // No cancel button is added here, so apart from done the dialog closes only by back or by
        // a touch outside it.
        builder.show();
    }
    public void setOnMediaChooseCallbackListener(OnMediaChooseCallbackListener onMediaChooseCallbackListener) {
        this.onMediaChooseCallbackListener = onMediaChooseCallbackListener;
    }
    //媒体文件选择框部分 END
}
