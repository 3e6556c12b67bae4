package elink.mobile.im.attachment;

import java.io.File;

import rx.Subscriber;

final class CopyCallback implements rx.Observable.OnSubscribe {
	private final File source;
	private final File target;

	CopyCallback(File source, File target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void call(Object param) {
		saveAndReport((Subscriber) param);
	}

	/**
	 * Copies the pair given by FileUtils.saveImage and hands the outcome to the subscriber as a
	 * Boolean.
	 */
	public void saveAndReport(Subscriber subscriber) {
		boolean success = FileUtils.copyFile(source, target);
		subscriber.onNext(Boolean.valueOf(success));
	}

}
