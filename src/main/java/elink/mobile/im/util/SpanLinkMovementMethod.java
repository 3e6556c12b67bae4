/*
 * Handles link touches for a TextView, firing a ClickableSpan only when the touch lands on the
 * span's own text and not on blank space past the end of its line.
 */
package elink.mobile.im.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 重写LinkMovementMethod，处理ClickableSpan所占区域在未超出控件的时候点击到空白区域的问题
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Moves are consumed, so dragging neither scrolls nor changes the selection.
        if (action == MotionEvent.ACTION_MOVE) {
            return true;
        }

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch to layout coordinates: padding is removed first, then the scroll
            // offset is added.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                ClickableSpan clickableSpan = link[0];
                int start = buffer.getSpanStart(clickableSpan);
                int end = buffer.getSpanEnd(clickableSpan);
                if (off >= start && off < end) {
                    // A tap to the right of the text maps to the line's end offset. This check
                    // keeps such taps from counting as span clicks.
                    if (off < layout.getLineEnd(line)) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                    }
                }
                // Any span found at the offset consumes the event, even when no click or selection
                // happened.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
