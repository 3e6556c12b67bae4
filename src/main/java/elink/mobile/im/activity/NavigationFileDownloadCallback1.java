package elink.mobile.im.activity;

import java.io.File;

import elink.mobile.im.util.StoragePaths;

class NavigationFileDownloadCallback1 extends com.b.a.c.a.d {

    final NavigationFragment1 fragment;

    NavigationFileDownloadCallback1(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.b.a.b.b_2 error, String msg) {
        String fileName = (String) b();
        File sentFile = new File(StoragePaths.appPath + fileName + ".new");
        if (sentFile.exists()) {
            sentFile.delete();
        }
    }

    @Override
    public void a(com.b.a.c.e fileResult) {
        String fileName = (String) b();
        // This removes the entry stored before the download. If the entry is missing, unboxing
        // throws NullPointerException.
        int nt = ((Integer) NavigationFragment1.sLoadedApps.remove(fileName)).intValue();

        String filePath = StoragePaths.appPath + fileName;
        File imFile = new File(filePath);
        // The old file is deleted first because File.renameTo is not guaranteed to replace an
        // existing target.
        if (imFile.exists()) {
            imFile.delete();
        }

        // Replace the old file with the freshly downloaded one
        File newFile = new File(StoragePaths.appPath + fileName + ".new");
        if (newFile.exists()) {
            newFile.renameTo(imFile);
        }
        // The value is saved even when no ".new" file existed.
        fragment.appStore.saveAppVersion(fileName, nt);
        c.b_2.a(fragment.callback).b(c.g.a_2.a()).a(c.a.b.a_2.a()).b(fragment.observer);
    }
}
