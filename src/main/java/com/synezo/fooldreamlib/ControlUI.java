/*
 * Static helpers underline a TextView's text, show or hide the soft keyboard and cancel a
 * notification. The helpers that take no Activity reach system services through
 * CommonValue.context, which must be set first. getShortText is an instance method: it measures a
 * TextView after layout, cuts its text to a given line count with a "synezo_read_more" suffix, and
 * reports the result to the listener set on the same ControlUI object.
 */
package com.synezo.fooldreamlib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 控制UI元件
 * control UI components
 */
public class ControlUI {

    /**
     * Underlines the whole current text, and SPAN_EXCLUSIVE_INCLUSIVE extends the underline over
     * text later inserted at the end. Any other styling is lost, because the text is rebuilt from
     * a plain string. The link movement method makes clickable spans in the view respond to taps.
     */
    public static void setUnderline(TextView textView) {
        String str = textView.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) CommonValue.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
        // calling this while it is open closes it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) CommonValue.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @SuppressWarnings("deprecation")
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the keyboard is active and some view holds focus. That view's window
        // token tells the input service which window to hide the keyboard from.
        if (imm != null && imm.isActive()) {
            View view = activity.getCurrentFocus();

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void closeNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) CommonValue.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * showLine is a 1-based line count and must be at least 1, because line showLine-1 is read.
     * post runs the work after the view's pending layout pass.
     */
    public void getShortText(final TextView textView, final int showLine) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                String str = textView.getText().toString();
                Layout layout = textView.getLayout();

                // nothing is reported until the layout is ready
                if (layout != null) {

                    if (layout.getLineCount() > showLine) {
                        String showText = "";
                        int cutTextStart = layout.getLineStart(showLine - 1);
                        int cutTextEnd = layout.getLineEnd(showLine - 1);

                        // Example: with showLine 3, the third line runs from character 80 to 120.
                        // Since 40 exceeds 7, the text becomes the first 113 characters plus the
                        // read-more string, which leaves room for it on that line. A last line of
                        // 7 characters or fewer is dropped whole by cutting at its start.
                        if (cutTextEnd - cutTextStart > 7) {
                            showText = str.substring(0, cutTextEnd - 7);
                        } else {
                            showText = str.substring(0, cutTextStart);
                        }

                        showText += GetResource.getString("synezo_read_more");
                        str = showText;
                    }

                    // readMoreStart is the first index of the read-more string. It is -1 when the
                    // text fit within showLine lines and does not contain that string.
                    if (onGetShortTextListener != null) {
                        onGetShortTextListener.getShortText(str, str.indexOf(GetResource.getString("synezo_read_more")));
                    }
                }
            }
        });
    }
    
    private OnGetShortTextListener onGetShortTextListener;

    public void setOnGetShortTextListener(OnGetShortTextListener onGetShortTextListener) {
        this.onGetShortTextListener = onGetShortTextListener;
    }

    public interface OnGetShortTextListener {
        void getShortText(String newText, int readMoreStart);
    }
}
