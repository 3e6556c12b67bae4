package elink.mobile.im.activity;

import android.view.View;
import android.widget.Toast;

class TranspondConfirmClickListener implements View.OnClickListener {
	
	final TranspondActivity activity;
	
	TranspondConfirmClickListener(TranspondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// pageCount 0 calls sendForward and 1 calls forwardMessage. Any other value forwards
		// nothing, yet the toast still shows and the activity finishes.
		if (activity.pageCount == 0) {
			activity.sendForward(activity.extraText, activity.msgType, activity.pageSize);
		} else if (activity.pageCount == 1) {
			activity.forwardMessage(activity.extraText, activity.pageSize);
		}
		
		Toast.makeText(activity, "转发成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
	
}
