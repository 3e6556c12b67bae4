/*
 * Receives the Boolean from the copy started by FileUtils.saveImage on the main thread and shows a
 * Toast for it. On success it also asks the media scanner to index the copied file.
 */
package elink.mobile.im.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import rx.Subscriber;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.util.StoragePaths;

/**
 * 图片保存结果提示
 */
final class SaveResultCallback extends Subscriber {
	private final File target;

	SaveResultCallback(File target) {
		this.target = target;
	}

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
		if (success) {
			Toast.makeText(context, "图片已保存至"+ StoragePaths.saveImgPath + "文件夹",Toast.LENGTH_LONG).show();
			// The scan request makes the media store index the file at target, so it appears in
			// gallery apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(target));
			context.sendBroadcast(intent);
		} else {
			Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
		}
	}
}
