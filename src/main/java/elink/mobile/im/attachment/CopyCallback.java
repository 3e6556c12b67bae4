package elink.mobile.im.attachment;

import c.g_2;

final class CopyCallback implements c.b_2.a_2 {

	@Override
	public void a(Object param) {
		saveAndReport((g_2) param);
	}

	/**
	 * Copies the pair left by FileUtils.saveImage and hands the outcome to the subscriber as a
	 * Boolean.
	 */
	public void saveAndReport(g_2 subscriber) {
		boolean success = FileUtils.copyFile(FileUtils.pendingSource, FileUtils.pendingTarget);
		subscriber.a(Boolean.valueOf(success));
	}

}
