package com.bradalor.android.span;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that tints the background of the link under the finger while it is pressed, and
 * clicks it on release.
 */
public class BackgroundLinkMovementMethod extends LinkMovementMethod {
	private static final int PRESSED_COLOR = 0x4033b5e5;
	private static BackgroundLinkMovementMethod sInstance;

	/**
	 * A single span object, so setting it again moves the tint instead of adding a second one.
	 */
	private final BackgroundColorSpan mPressedSpan = new BackgroundColorSpan(PRESSED_COLOR);

	public static BackgroundLinkMovementMethod getInstance() {
		// Shared instance, created on first use.
		if (sInstance == null) {
			sInstance = new BackgroundLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			// Turn the touch point into layout coordinates by removing padding and adding scroll,
			// so the lookup still hits in scrolled text.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int line = widget.getLayout().getLineForVertical(y);
			int off = widget.getLayout().getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			// Clear any earlier tint first, so a release or a press elsewhere never leaves one
			// behind.
			buffer.removeSpan(mPressedSpan);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// When spans overlap, only the first one at the offset is clicked.
					links[0].onClick(widget);
				} else {
					buffer.setSpan(mPressedSpan, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return true;
			}
			Selection.removeSelection(buffer);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture only drops the tint; nothing is clicked.
			buffer.removeSpan(mPressedSpan);
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
