/*
 * Shows a modal dialog that wraps a new ColorPickerView and reports the color the view holds when
 * the positive button is pressed. Register the listener with setOnCallBackListener before that
 * button is pressed. showDialog builds a fresh picker on every call, so no picked color carries
 * over from one dialog to the next.
 */
package com.synezo.fooldreamlib.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.synezo.fooldreamlib.GetResource;

public class ColorPickerDialog {

	public interface OnCallBackListener {
		void onCallBack(int color);
	}

	private OnCallBackListener onCallBackListener;

	public void showDialog(Activity activity, int color, int height, int width) {
		final ColorPickerView colorPickerView = new ColorPickerView(activity, color, height, width);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(GetResource.getString("synezo_palette"));
		builder.setView(colorPickerView);
		builder.setPositiveButton(GetResource.getString("synezo_done"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// With no listener registered, the positive button only closes the dialog and the
				// picked color is dropped.
				if (onCallBackListener != null)
					onCallBackListener.onCallBack(colorPickerView.getColor());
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

}
