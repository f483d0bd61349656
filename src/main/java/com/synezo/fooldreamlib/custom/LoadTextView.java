/*
 * Shows text cut to a set number of lines and, when it runs longer, rewrites the last shown line
 * so it ends in a clickable label that reports to a listener. setText stores the full text and
 * posts a check that runs after layout. If the laid-out text has more lines than allowed,
 * setMoreStyle builds the shortened text, colours it black and the label blue, and attaches a span
 * whose click calls the listener.
 */
package com.synezo.fooldreamlib.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.synezo.fooldreamlib.GetResource;

public class LoadTextView extends TextView {
	/**
	 * Line limit applied on each setText; change it with setMaxLine before setText, since it is
	 * read only then and in the posted check.
	 */
	private int maxLine = 3;
	private String text;
	private OnShowMoreListener onShowMoreListener;

	public LoadTextView(Context context) {
		super(context);
	}

	public LoadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		this.text = text;

		setMaxLines(maxLine);
		super.setText(text);

		// Line counts exist only once the view is laid out, so the check is posted; if getLayout
		// is still null at that point, nothing is trimmed.
		post(new Runnable() {

			@Override
			public void run() {
				Layout layout = getLayout();
				if (layout != null) {

					int line = layout.getLineCount();
					if (line > maxLine) {
						// Line indices start at zero, so maxLine - 1 is the last visible line, and
						// its end offset marks where the cut text stops.
						int lastLineTextStart = layout.getLineStart(maxLine - 1);
						int lastLineTextEnd = layout.getLineEnd(maxLine - 1);
						setMoreStyle(lastLineTextStart, lastLineTextEnd);
					}
				}
			}
		});
	}

	public void setMaxLine(int line) {
		maxLine = line;
	}

	private void setMoreStyle(int lastLineTextStart, int lastLineTextEnd) {
		setSingleLine(false);
		String loadMore=GetResource.getString("synezo_load_more");

		String shortMessage;
		// Example: if the last line ends at offset 60 and the label is 10 characters long, the
		// first 50 characters are kept and the label is appended, so it takes that line's place.
		if (lastLineTextEnd - lastLineTextStart > loadMore.length()) {
			shortMessage = text.substring(0, lastLineTextEnd - loadMore.length());
		} else {
			shortMessage = text.substring(0, lastLineTextEnd - 1);
		}
		shortMessage += loadMore;
		setText(shortMessage);

		setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence charSequence = getText();
		if (charSequence instanceof Spannable) {
			int end = charSequence.length();
			SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
			style.clearSpans();

			ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
			style.setSpan(foregroundColorSpan1, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			MoreURLSpan moreURLSpan = new MoreURLSpan();
			int start = getText().toString().lastIndexOf(loadMore);
			// The click span covers only the label, which ends the text.
			style.setSpan(moreURLSpan, start, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.BLUE);
			style.setSpan(foregroundColorSpan2, start, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			setText(style);
		}
	}

	private class MoreURLSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			if (onShowMoreListener != null) {
				onShowMoreListener.onShowMore(LoadTextView.this);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(0xff0000aa);
			ds.setUnderlineText(true);
		}
	}

	public void setOnShowMoreListener(OnShowMoreListener onShowMoreListener) {
		this.onShowMoreListener = onShowMoreListener;
	}

	// Callback called when "Show More" pressed
	public interface OnShowMoreListener {
		/**
		 * Fire once "Show more" clicked
		 */
		public void onShowMore(View view);
	}

}
