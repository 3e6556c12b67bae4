package elink.mobile.im.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import c.g_2;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.util.StoragePaths;

/**
 * 图片保存结果提示
 */
final class SaveResultCallback extends g_2 {

	@Override
	public void d_() { /* ignore */ }

	@Override
	public void a(Throwable throwable) { /*ignore*/ }

	@Override
	public void a(Object obj) {
		showSaveResult((Boolean) obj);
	}

	public void showSaveResult(Boolean success) {

		Context context = BaseApplication.getInstance();
		Toast.makeText(context, "图片已保存至"+ StoragePaths.saveImgPath + "文件夹",Toast.LENGTH_LONG).show();
		
		if (success) {
			// Only a successful copy asks the media scanner to index the new file.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(FileUtils.pendingTarget));
			context.sendBroadcast(intent);
		}

		// Cleared last because the broadcast above still reads pendingTarget.
		FileUtils.pendingSource = null;
		FileUtils.pendingTarget = null;
	}
}
