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
		// nothing, so no toast is shown and the activity stays open.
		if (activity.pageCount == 0) {
			activity.sendForward(activity.extraText, activity.msgType, activity.pageSize);
		} else if (activity.pageCount == 1) {
			activity.forwardMessage(activity.extraText, activity.pageSize);
		} else {
			return;
		}
		
		Toast.makeText(activity, "转发成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
	
}
