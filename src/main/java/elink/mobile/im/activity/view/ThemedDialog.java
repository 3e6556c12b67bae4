/*
 * Alert dialogs with the Holo Light dialog theme. The builder forwards each recorded setting to
 * AlertDialog.Builder and also keeps its own copy, because create builds a separate ThemedDialog
 * from those copies instead of the builder's result, except for list dialogs.
 */
package elink.mobile.im.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 使用统一浅色对话框主题（与 R.style.MyTheme 相同的 Holo Light Dialog）的提示框。
 * 它是 AlertDialog 的子类：新建工作组的监听器从它向上两级（Dialog）反射 mShowing。
 */
public class ThemedDialog extends AlertDialog {

	/**
	 * Package-private, so code outside this package gets instances only through
	 * AlertDialogBuilder.create.
	 */
	ThemedDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);
	}

	/**
	 * AlertDialog.Builder 的链式写法，setContentView 设置自定义内容。
	 */
	public static class AlertDialogBuilder extends AlertDialog.Builder {
		private CharSequence title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private View view;
		private boolean listed;

		public AlertDialogBuilder(Context context) {
			super(context, android.R.style.Theme_Holo_Light_Dialog);
		}

		@Override
		public AlertDialogBuilder setTitle(CharSequence title) {
			super.setTitle(title);
			this.title = title;
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(CharSequence message) {
			super.setMessage(message);
			this.message = message;
			return this;
		}

		@Override
		public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			super.setItems(items, listener);
			listed = true;
			return this;
		}

		@Override
		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		@Override
		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(text, listener);
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public AlertDialogBuilder setContentView(View view) {
			setView(view);
			this.view = view;
			return this;
		}

		/** A ThemedDialog with what was set; a list dialog (setItems) stays a plain AlertDialog. */
		@Override
		public AlertDialog create() {
			if (listed)
				return super.create();
			// Only title, message, content view and the two buttons carry over; anything set
			// through other setters or overloads, such as setView called directly, reaches only
			// the builder and shows only in list dialogs.
			ThemedDialog dialog = new ThemedDialog(getContext());
			if (title != null)
				dialog.setTitle(title);
			if (message != null)
				dialog.setMessage(message);
			if (view != null)
				dialog.setView(view);
			// A button appears only when its text was set, and its listener is passed on as given,
			// null included.
			if (positiveText != null)
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			if (negativeText != null)
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			return dialog;
		}
	}
}
