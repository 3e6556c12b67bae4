/*
 * Image span for an emoticon or picture in message text, built from a resource id or a bitmap;
 * subclasses supply the click action.
 */
package elink.mobile.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 消息文本中的表情或图片，点击时由 LinkMovementHelper 调用 onClick。
 */
public abstract class ExpressionSpan extends ImageSpan {

	public ExpressionSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public ExpressionSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public abstract void onClick(View v);
}
