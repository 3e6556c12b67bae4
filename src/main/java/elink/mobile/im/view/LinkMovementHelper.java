/*
 * Handles touches on text views. On ACTION_DOWN or ACTION_UP it turns the touch point into a
 * character offset. If an ExpressionSpan covers that offset, it consumes the event and runs the
 * span's onClick on UP. All other events go to LinkMovementMethod.
 */
package elink.mobile.im.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 链接点击处理：点到 ExpressionSpan 时调用它的 onClick，其余（ClickableSpan 链接等）交给
 * LinkMovementMethod。
 */
public class LinkMovementHelper extends LinkMovementMethod {

    private static LinkMovementHelper instance;

    /**
     * Creates one instance on the first call and returns it afterwards; the check is not
     * synchronized.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Moves the touch point into layout coordinates by subtracting padding and adding
            // scroll. For example, x 120 with left padding 20 and scrollX 0 gives 100.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            // Maps the point to a line, then to the character offset nearest x on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ExpressionSpan[] spans = buffer.getSpans(off, off, ExpressionSpan.class);
            // getSpans(off, off) also returns a span that ends at off, hence the half-open check.
            if (spans.length != 0 && off >= buffer.getSpanStart(spans[0])
                    && off < buffer.getSpanEnd(spans[0])) {
                // DOWN returns true without clicking so the gesture stays with this span; the
                // click runs only on UP.
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                return true;
            }
        }

        // Moves, cancels and touches off any ExpressionSpan go to the normal link handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
