// Stand-in for the GalleryFinal photo picker library (not served): one picked photo.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String photoPath;
    private String fileName;

    public PhotoInfo() {
    }

    /** Full path of the photo file. */
    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /** Name the photo is sent under (the picker sets the file's own name). */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
