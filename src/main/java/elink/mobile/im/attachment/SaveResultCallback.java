package elink.mobile.im.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import rx.Subscriber;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.util.StoragePaths;

/**
 * 图片保存结果提示
 */
final class SaveResultCallback extends Subscriber {

	@Override
	public void onCompleted() { /* ignore */ }

	@Override
	public void onError(Throwable throwable) { /*ignore*/ }

	@Override
	public void onNext(Object obj) {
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
