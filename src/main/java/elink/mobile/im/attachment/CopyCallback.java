package elink.mobile.im.attachment;

import rx.Subscriber;

final class CopyCallback implements rx.Observable.OnSubscribe {

	@Override
	public void call(Object param) {
		saveAndReport((Subscriber) param);
	}

	/**
	 * Copies the pair left by FileUtils.saveImage and hands the outcome to the subscriber as a
	 * Boolean.
	 */
	public void saveAndReport(Subscriber subscriber) {
		boolean success = FileUtils.copyFile(FileUtils.pendingSource, FileUtils.pendingTarget);
		subscriber.onNext(Boolean.valueOf(success));
	}

}
