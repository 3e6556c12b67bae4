package elink.mobile.im.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 使用统一浅色对话框主题（与 R.style.MyTheme 相同的 Holo Light Dialog）的提示框。
 */
public class ThemedDialog {

	/**
	 * AlertDialog.Builder 的链式写法，setContentView 设置自定义内容。
	 */
	public static class AlertDialogBuilder extends AlertDialog.Builder {

		public AlertDialogBuilder(Context context) {
			super(context, android.R.style.Theme_Holo_Light_Dialog);
		}

		@Override
		public AlertDialogBuilder setTitle(CharSequence title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(CharSequence message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			super.setItems(items, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		public AlertDialogBuilder setContentView(View view) {
			setView(view);
			return this;
		}
	}
}
