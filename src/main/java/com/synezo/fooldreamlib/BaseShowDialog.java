/*
 * Builds and shows Android dialogs: date and time pickers, a progress dialog, an item list,
 * message boxes with up to three buttons, a QR-code image and a text-entry box. Each group of
 * overloads fills in defaults and forwards to one full method that does the work. Missing titles
 * and texts become empty strings, and button labels come from the "synezo_done" and
 * "synezo_cancel" strings of GetResource. In the full methods an empty string leaves that part
 * out, and a null cancel or dismiss listener stops back and outside taps from closing the dialog.
 * Only the text-entry dialog is per object: its result goes to a listener set on the same
 * instance.
 */
package com.synezo.fooldreamlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 顯示對話框
 * show dialog
 */
public class BaseShowDialog {

    /**
     * Year-only picker: month and day are fixed at 1 and both columns are hidden, so the listener
     * receives the chosen year, month 0 and day 1.
     */
    public static void showDatePickerDialog(Activity activity, int year, DatePickerDialog.OnDateSetListener onDateSetListener) {
        showDatePickerDialog(activity, year, 1, 1, true, true, onDateSetListener);
    }

    /**
     * Year-and-month picker: day is fixed at 1 and its column is hidden; the month argument is
     * 1-based.
     */
    public static void showDatePickerDialog(Activity activity, int year, int month, DatePickerDialog.OnDateSetListener onDateSetListener) {
        showDatePickerDialog(activity, year, month, 1, false, true, onDateSetListener);
    }

    /**
     * Full date picker with no column hidden, in the default dialog theme.
     */
    public static void showDatePickerDialog(Activity activity, int year, int month, int day, DatePickerDialog.OnDateSetListener onDateSetListener) {
        showDatePickerDialog(activity, year, month, day, false, false, onDateSetListener);
    }

    /**
     * Callers pass isHideMonth true only together with isHideDay true, so the spinner theme chosen
     * by isHideDay is in place whenever any column is hidden. The listener receives the picker's
     * 0-based month, so passing 3 and leaving it unchanged reports 2.
     */
    private static void showDatePickerDialog(Activity activity, int year, int month, int day, boolean isHideMonth, boolean isHideDay, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // DatePickerDialog counts months from 0, so a caller's month 3 becomes 2. Columns exist only
        // in the spinner picker, which the Holo theme gives.
        DatePickerDialog dialog = new DatePickerDialog(activity, isHideDay ? AlertDialog.THEME_HOLO_LIGHT : 0, onDateSetListener, year, month - 1, day);
        dialog.show();
        if (isHideMonth) {
            hideDateChild(dialog, "month");
        }
        if (isHideDay) {
            hideDateChild(dialog, "day");
        }
    }

    /**
     * The spinner columns are found by their platform ids, whatever order the locale gives them.
     */
    private static void hideDateChild(DatePickerDialog dialog, String column) {
        // getIdentifier looks up the id named "month" or "day" in the "android" package, and GONE
        // takes the column out of the layout so the remaining columns close up.
        dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier(column, "id", "android")).setVisibility(View.GONE);
    }

    public static void showTimePickerDialog(Activity activity, int hour, int minute, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        // The final true selects a 24-hour clock, so the listener receives an hour from 0 to 23.
        TimePickerDialog dialog = new TimePickerDialog(activity, onTimeSetListener, hour, minute, true);
        dialog.show();
    }

    /**
     * With no title, no message and no dismiss listener, the user cannot cancel this dialog.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        return showProgressDialog(activity, "", "", null);
    }

    public static ProgressDialog showProgressDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        return showProgressDialog(activity, "", "", onDismissListener);
    }

    public static ProgressDialog showProgressDialog(Activity activity, String content) {
        return showProgressDialog(activity, "", content, null);
    }

    public static ProgressDialog showProgressDialog(Activity activity, String content, DialogInterface.OnDismissListener onDismissListener) {
        return showProgressDialog(activity, "", content, onDismissListener);
    }

    public static ProgressDialog showProgressDialog(Activity activity, String title, String content) {
        return showProgressDialog(activity, title, content, null);
    }

    /**
     * Builds the dialog but does not show it: the caller calls show() on the result and later
     * dismiss(). Title and content must not be null, because equals is called on them; an empty
     * string leaves that part out.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String title, String content, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog progressDialog = new ProgressDialog(activity);

        if (!title.equals("")) {
            progressDialog.setTitle(title);
        }

        if (!content.equals("")) {
            progressDialog.setMessage(content);
        }

        // Without a listener only the caller's dismiss() closes the dialog. With one, default
        // cancelling stays on and the listener fires on every dismissal, whether the user or the
        // caller closes it.
        if (onDismissListener == null) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setOnDismissListener(onDismissListener);
        }

        return progressDialog;
    }

    public static void showItemDialog(Activity activity, String[] item, DialogInterface.OnClickListener onClickListener) {
        showItemDialog(activity, "", item, onClickListener, null);
    }

    public static void showItemDialog(Activity activity, String title, String[] item, DialogInterface.OnClickListener onClickListener) {
        showItemDialog(activity, title, item, onClickListener, null);
    }

    public static void showItemDialog(Activity activity, String[] item, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showItemDialog(activity, "", item, onClickListener, onCancelListener);
    }

    /**
     * The click listener's which argument is the index in item of the tapped row, and tapping a
     * row closes the dialog. Title must not be null.
     */
    public static void showItemDialog(Activity activity, String title, String[] item, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!title.equals("")) {
            builder.setTitle(title);
        }

        builder.setItems(item, onClickListener);

        // With no cancel listener, back and outside taps do nothing, so the user must pick a row.
        if (onCancelListener == null) {
            builder.setCancelable(false);
        } else {
            builder.setOnCancelListener(onCancelListener);
        }

        builder.show();
    }

    /**
     * One "synezo_done" button with no listener, which only closes the box. It is also the only
     * way out, because no cancel listener is given.
     */
    public static void showMessageDialog(Activity activity, String content) {
        showMessageDialog(activity, "", content, GetResource.getString("synezo_done"), "", "", null, null, null, null, false);
    }

    public static void showMessageDialog(Activity activity, String title, String content) {
        showMessageDialog(activity, title, content, GetResource.getString("synezo_done"), "", "", null, null, null, null, false);
    }

    public static void showMessageDialog(Activity activity, String content, String buttonText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, "", content, buttonText, "", "", onClickListener, null, null, onCancelListener, false);
    }

    /**
     * A value whose static type is Activity selects the overload above, so this system-alert path
     * serves only contexts that are not Activities.
     */
    public static void showMessageDialog(Context context, String content, String buttonText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(context, "", content, buttonText, "", "", onClickListener, null, null, onCancelListener, true);
    }

    public static void showMessageDialog(Activity activity, String title, String content, String buttonText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, title, content, buttonText, "", "", onClickListener, null, null, onCancelListener, false);
    }

    /**
     * Two buttons: "synezo_done" as the negative button with leftOnClickListener, and
     * "synezo_cancel" as the positive button with rightOnClickListener.
     */
    public static void showMessageDialog(Activity activity, String content, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, "", content, GetResource.getString("synezo_done"), "", GetResource.getString("synezo_cancel"), leftOnClickListener, null, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String title, String content, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, title, content, GetResource.getString("synezo_done"), "", GetResource.getString("synezo_cancel"), leftOnClickListener, null, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String content, String leftButton, String rightButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, "", content, leftButton, "", rightButton, leftOnClickListener, null, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String title, String content, String leftButton, String rightButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, title, content, leftButton, "", rightButton, leftOnClickListener, null, rightOnClickListener, onCancelListener, false);
    }

    /**
     * Three buttons: the caller names only the middle, neutral one, and left and right take the
     * done and cancel strings.
     */
    public static void showMessageDialog(Activity activity, String content, String middleButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener middleOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, "", content, GetResource.getString("synezo_done"), middleButton, GetResource.getString("synezo_cancel"), leftOnClickListener, middleOnClickListener, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String title, String content, String middleButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener middleOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, title, content, GetResource.getString("synezo_done"), middleButton, GetResource.getString("synezo_cancel"), leftOnClickListener, middleOnClickListener, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String content, String leftButton, String middleButton, String rightButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener middleOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, "", content, leftButton, middleButton, rightButton, leftOnClickListener, middleOnClickListener, rightOnClickListener, onCancelListener, false);
    }

    public static void showMessageDialog(Activity activity, String title, String content, String leftButton, String middleButton, String rightButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener middleOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener) {
        showMessageDialog(activity, title, content, leftButton, middleButton, rightButton, leftOnClickListener, middleOnClickListener, rightOnClickListener, onCancelListener, false);
    }

    /**
     * Left, middle and right map to Android's negative, neutral and positive buttons, and the
     * platform places each by that role. An empty label leaves that button out, so three empty
     * labels give a box with no buttons. Title and the three labels must not be null. Example:
     * leftButton "OK", middleButton "" and rightButton "Cancel" give a negative OK, a positive
     * Cancel and no neutral button. A shown button with a null listener still closes the dialog.
     */
    public static void showMessageDialog(Context context, String title, String content, String leftButton, String middleButton, String rightButton, DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener middleOnClickListener, DialogInterface.OnClickListener rightOnClickListener, DialogInterface.OnCancelListener onCancelListener, boolean isSystemAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!title.equals("")) {
            builder.setTitle(title);
        }

        builder.setMessage(content);

        if (!leftButton.equals("")) {
            builder.setNegativeButton(leftButton, leftOnClickListener);
        }

        if (!middleButton.equals("")) {
            builder.setNeutralButton(middleButton, middleOnClickListener);
        }

        if (!rightButton.equals("")) {
            builder.setPositiveButton(rightButton, rightOnClickListener);
        }

        // With no cancel listener, back and outside taps are ignored, so only a button can close
        // the box.
        if (onCancelListener == null) {
            builder.setCancelable(false);
        } else {
            builder.setOnCancelListener(onCancelListener);
        }

        // The window type can only be changed on a created AlertDialog, since the builder has no
        // such setting. Showing a TYPE_SYSTEM_ALERT window needs the app to hold the overlay
        // permission.
        if (isSystemAlert) {
            AlertDialog alert = builder.create();

            // If the created dialog has no window, nothing is shown and no error is raised.
            if (alert.getWindow() != null) {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alert.show();
            }

        } else if (context instanceof Activity) {
            // Only an Activity can show an ordinary dialog. Any other context that is not a system
            // alert shows nothing.
            builder.show();
        }
    }

    public static void showQRCodeDialog(Activity activity, String url, int size) {
        showQRCodeDialog(activity, "", url, size);
    }

    /**
     * If CreateQRCode throws, the stack trace is printed and the dialog still opens with an empty
     * image. Its single "synezo_done" button has no listener and only closes the box. Back and
     * outside taps also close it, because cancelling is left at its default.
     */
    public static void showQRCodeDialog(Activity activity, String title, String url, int size) {
        ImageView imageView = new ImageView(activity);

        try {
            Bitmap bitmap = EncodingHandler.CreateQRCode(url, size);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!title.equals("")) {
            builder.setTitle(title);
        }

        builder.setView(imageView);
        builder.setNegativeButton(GetResource.getString("synezo_done"), null);
        builder.show();
    }

    /**
     * Instance overloads: textSize 0 keeps the EditText's default size, empty strings leave title,
     * text and hint unset, and isSingleLine defaults to false.
     */
    public void showEditTextDialog(Activity activity) {
        showEditTextDialog(activity, "", "", "", false, 0);
    }

    public void showEditTextDialog(Activity activity, int textSize) {
        showEditTextDialog(activity, "", "", "", false, textSize);
    }

    public void showEditTextDialog(Activity activity, String title) {
        showEditTextDialog(activity, title, "", "", false, 0);
    }

    public void showEditTextDialog(Activity activity, String title, int textSize) {
        showEditTextDialog(activity, title, "", "", false, textSize);
    }

    public void showEditTextDialog(Activity activity, String title, String text) {
        showEditTextDialog(activity, title, text, "", false, 0);
    }

    public void showEditTextDialog(Activity activity, String title, String text, int textSize) {
        showEditTextDialog(activity, title, text, "", false, textSize);
    }

    public void showEditTextDialog(Activity activity, String title, String text, String hint) {
        showEditTextDialog(activity, title, text, hint, false, 0);
    }

    public void showEditTextDialog(Activity activity, String title, String text, String hint, int textSize) {
        showEditTextDialog(activity, title, text, hint, false, textSize);
    }

    public void showEditTextDialog(Activity activity, String title, String text, String hint, boolean isSingleLine) {
        showEditTextDialog(activity, title, text, hint, isSingleLine, 0);
    }

    /**
     * Only a tap on the "synezo_done" button, which is the negative one, reports the text.
     * "synezo_cancel", the positive one, and the back key close the box without calling the
     * listener. textSize is in scaled pixels, as setTextSize(float) uses. Title, text and hint
     * must not be null.
     */
    public void showEditTextDialog(Activity activity, String title, String text, String hint, boolean isSingleLine, int textSize) {
        final EditText editText = new EditText(activity);

        editText.setSingleLine(isSingleLine);

        if (textSize != 0) {
            editText.setTextSize(textSize);
        }

        if (!text.equals("")) {
            editText.setText(text);
        }

        if (!hint.equals("")) {
            editText.setHint(hint);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!title.equals("")) {
            builder.setTitle(title);
        }

        builder.setView(editText);
        builder.setNegativeButton(GetResource.getString("synezo_done"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard as the dialog closes. This goes through CommonValue.context,
                // which must already be set.
                ControlUI.hideKeyboard(editText);

                // The listener is read at tap time, so it may be set after the dialog is shown. If
                // none is set, the entered text is dropped.
                if (onEditTextCallbackListener != null) {
                    onEditTextCallbackListener.onEditTextCallback(editText.getText().toString());
                }
            }
        });
        builder.setPositiveButton(GetResource.getString("synezo_cancel"), null);
        builder.show();
    }

    /**
     * Receives the text from the done button. Each BaseShowDialog object holds one listener, and
     * each set call replaces it.
     */
    private OnEditTextCallbackListener onEditTextCallbackListener;

    public void setOnEditTextCallbackListener(OnEditTextCallbackListener onEditTextCallbackListener) {
        this.onEditTextCallbackListener = onEditTextCallbackListener;
    }

    public interface OnEditTextCallbackListener {
        void onEditTextCallback(String text);
    }
}
