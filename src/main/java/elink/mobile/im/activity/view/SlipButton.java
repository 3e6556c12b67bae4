/*
 * Toggle switch drawn as a pill-shaped track with a round thumb. It picks the new state when the
 * finger lifts, comparing horizontal travel with the system touch slop, and only user gestures
 * that change the state notify the listener.
 */
package elink.mobile.im.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关。点击切换开/关，左右滑动则按滑动方向打开或关闭；状态因用户操作改变时通知
 * OnToggleListener，setCheck 只设置状态。
 */
public class SlipButton extends View {

	public interface OnToggleListener {
		void onToggle(boolean isChecked);
	}

	private boolean checked;
	private OnToggleListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private float downX;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	public void setOnToggleListener(OnToggleListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52x30dp by default; resolveSize lets exact or at-most parent specs override
		// that.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float r = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// Corner radius h/2 makes the track a pill; the thumb, radius r-2, sits at the left end
		// when off and the right end when on.
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled switch returns false so the gesture goes to the parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// Example with a 16px slop: dx 30 turns it on, dx -30 turns it off, and dx 5 counts as
			// a tap that flips the state.
			boolean check = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					? dx > 0 : !checked;
			if (check != checked) {
				setCheck(check);
				if (listener != null) {
					listener.onToggle(checked);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
