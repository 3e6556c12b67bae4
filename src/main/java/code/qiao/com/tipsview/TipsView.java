/*
 * Draws a stretching band behind a dragged view on a transparent FrameLayout that
 * TipsTouchListener feeds with target, anchor and control points. On each draw it recomputes a
 * radius and a closed path of two quadratic curves between circles at the target and the anchor.
 * getInstance adds one per activity as a full-size content view, and attachTo installs the touch
 * listener on a target, with a bitmap copy or a caller's factory for the dragged content. The
 * bubbleView child stays hidden until a release with nearTarget set.
 */
package code.qiao.com.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class TipsView extends FrameLayout {
    float targetX, targetY;
    float touchStartX, touchStartY;
    float anchorX, anchorY;
    float controlX, controlY;
    float radius;
    private Path path;
    boolean touching;
    boolean nearTarget;
    private Paint paint;
    /**
     * Counts up to 3 while the radius is below 5; the touch listener and HideRunnable set it back
     * to 2.
     */
    int phase;
    boolean drawingBubble;
    View contentView;
    ImageView bubbleView;

    /**
     * Holds the last created instance weakly; it is reused only while still alive and tagged with
     * the same activity.
     */
    private static WeakReference activityRef;

    public TipsView(Context context) {
        super(context);
        anchorX = anchorY = 0;
        controlX = controlY = 0;
        targetX = 500;
        targetY = 100;
        touchStartX = touchStartY = 0;
        radius = 12;
        phase = 0;
        drawingBubble = false;
        init();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        anchorX = anchorY = 0;
        controlX = controlY = 0;
        targetX = 500;
        targetY = 100;
        touchStartX = touchStartY = 0;
        radius = 12;
        phase = 0;
        drawingBubble = false;
        init();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        anchorX = anchorY = 0;
        controlX = controlY = 0;
        targetX = 500;
        targetY = 100;
        touchStartX = touchStartY = 0;
        radius = 12;
        phase = 0;
        drawingBubble = false;
        init();
    }

    private void init() {
        setBackgroundColor(0x00000000);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xffED5050);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bubbleView = new ImageView(getContext());
        bubbleView.setLayoutParams(params);
        bubbleView.setImageResource(AppResources.DrawableIds.tips_bubble);
        bubbleView.setVisibility(View.INVISIBLE);
        addView(bubbleView);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Radius drops by 1 for each 15 px between anchor and target, from 12 at zero; e.g. 60 px
     * gives 8, and beyond 105 px it falls below 5, which sets nearTarget.
     */
    private void updateGeometry() {
        //半径为锚点和目标点距离的递减函数
        radius = -(float) Math.sqrt(Math.pow((double)(anchorY - targetY),(double)2) + Math.pow((double)(anchorX - targetX),(double)2)) / 15 + 12;

        if(radius < 5) {               //半径太小时，添加气泡
            nearTarget = true;
            // Since phase stops at 3, once it passes 2 drawingBubble stays set even after the
            // distance shrinks again.
            if(phase < 3) {
                phase++;
            }
            drawingBubble = true;
        }
        else {
            nearTarget = false;
            if(phase > 2) {
                drawingBubble = true;
            }
            else
                drawingBubble = false;
        }

        // The offsets are the radius turned perpendicular to the target-anchor line, so the four
        // points mark both edges of the band at each end.
        double sintheta = Math.sin( Math.atan( (anchorY - targetY) / (anchorX - targetX) ) );
        double costhetta = Math.cos( Math.atan( (anchorY - targetY) / (anchorX - targetX) ) );
        float offsetX = (float) (radius * sintheta);
        float offsetY = (float) (radius * costhetta);

        float target1X = targetX - offsetX;
        float target1Y = targetY + offsetY;
        float target2X = targetX + offsetX;
        float target2Y = targetY - offsetY;
        float anchor2X = anchorX + offsetX;
        float anchor2Y = anchorY - offsetY;
        float anchor1X = anchorX - offsetX;
        float anchor1Y = anchorY + offsetY;

        // The path runs along one edge as a curve through the control point, across the anchor
        // end, back along the other edge, and closes at the target.
        path.reset();
        path.moveTo(target1X, target1Y);
        path.quadTo(controlX, controlY, anchor1X, anchor1Y );
        path.lineTo(anchor2X, anchor2Y);
        path.quadTo(controlX, controlY, target2X, target2Y);
        path.lineTo(target1X, target1Y);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        updateGeometry();
        // The band and circles are drawn only while touching, with content present and
        // drawingBubble clear.
        if(drawingBubble || !touching || contentView == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        }
        else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(path, paint);
            canvas.drawCircle(targetX, targetY, radius, paint);
            canvas.drawCircle(anchorX, anchorY, radius, paint);

        }
        super.onDraw(canvas);
    }

    public void attachTo(View target, TipsListener listener) {
        ContentFactory contentFactory = new BitmapContentFactory(this, target);
        attachTo(target, contentFactory, listener);
    }

    /**
     * bringToFront keeps this overlay drawn above its sibling views.
     */
    public void attachTo(View target, ContentFactory contentFactory, TipsListener listener) {
        bringToFront();
        target.setOnTouchListener(new TipsTouchListener(this, target, contentFactory, listener));
    }

    protected void setParentIntercept(View view, boolean disallowIntercept) {
        if(view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap; a view with zero width or
     * height makes createBitmap throw.
     */
    public static Bitmap captureBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The tag stores the owning activity and is how a cached instance is matched; otherwise a new
     * one is created and added over the activity's content.
     */
    public static TipsView getInstance(Activity activity) {
        if((activityRef != null && activityRef.get() != null) && ((TipsView)activityRef.get()).getTag() == activity) {
            return ((TipsView)activityRef.get());
        }
        else {
            activityRef = new WeakReference<>(new TipsView(activity));
            ((TipsView)activityRef.get()).setTag(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView((TipsView)activityRef.get(), params);
            return (TipsView)activityRef.get();
        }
    }

    public interface TipsListener {
        void onShow();
        void onDismiss();
        void onCancel();
    }

    public interface ContentFactory {
        Object createContent();
    }

}
