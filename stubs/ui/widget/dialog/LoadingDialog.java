// Stand-in for the app's loading-dialog library (an unidentified third-party widget, not served):
// a Dialog showing a spinning progress indicator beside a message.
package ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, String message, int size) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int side = (int) (size * density);
        layout.addView(progress, new LinearLayout.LayoutParams(side, side));
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private int size = 30;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Side of the progress indicator, in dp. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context, message, size);
        }
    }
}
