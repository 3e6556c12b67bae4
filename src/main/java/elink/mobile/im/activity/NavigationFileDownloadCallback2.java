/*
 * Finishes a category icon download for NavigationFragment1. The user tag names the file under
 * appPath, with the download at that name plus ".new". On failure the ".new" file is deleted. On
 * success it replaces the old file, the version pending in sAppMap is stored as the category icon
 * version, and the fragment's list is rebuilt off the main thread.
 */
package elink.mobile.im.activity;

import java.io.File;

import elink.mobile.im.util.StoragePaths;

class NavigationFileDownloadCallback2 extends com.web.client.http.callback.RequestCallback {

    final NavigationFragment1 fragment;

    NavigationFileDownloadCallback2(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(com.web.client.exception.RequestException error, String msg) {
        String fileName = (String) getUserTag();
        File sentFile = new File(StoragePaths.appPath + fileName + ".new");
        if (sentFile.exists()) {
            sentFile.delete();
        }
    }

    @Override
    public void onSuccess(com.web.client.http.ResponseInfo fileResult) {
        String fileName = (String) getUserTag();
        // The version comes out of the shared static map of NavigationFragment1, where the handler
        // put it under the same id before starting the download.
        int nt = ((Integer) NavigationFragment1.sAppMap.remove(fileName)).intValue();

        String filePath = StoragePaths.appPath + fileName;
        File imFile = new File(filePath);
        if (imFile.exists()) {
            imFile.delete();
        }

        // Replace the old file with the freshly downloaded one
        File newFile = new File(StoragePaths.appPath + fileName + ".new");
        if (newFile.exists()) {
            newFile.renameTo(imFile);
        }
        // Saved as the category icon version, even when no ".new" file existed.
        fragment.appStore.setCategoryIconVersion(fileName, nt);
        // The rebuild runs fragment.callback on a new thread and delivers its result to
        // fragment.observer on the main thread.
        rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
    }
}
