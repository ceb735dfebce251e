// Stand-in for PictureSelector's PictureMimeType (served only for AndroidX): media kinds; only images are picked here.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    /** The kind of a picked file: always 1 (image), as nothing else is picked here. */
    public static int pictureToVideo(String pictureType) {
        return 1;
    }
}
