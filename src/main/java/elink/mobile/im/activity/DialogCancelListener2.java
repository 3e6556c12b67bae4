package elink.mobile.im.activity;

import android.view.View;

// 取消
class DialogCancelListener2 implements View.OnClickListener{
    final AttachMenuItemClickListener parent;

    DialogCancelListener2(AttachMenuItemClickListener mainPage) {
        this.parent = mainPage;
    }

    @Override
    public void onClick(View v) {
        // Only hides the dialog; itemMap and cachedList keep their current contents.
        parent.activity.fileDialog.dismiss();
    }
}
