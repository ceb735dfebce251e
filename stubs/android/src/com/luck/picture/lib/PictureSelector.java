// Stand-in for PictureSelector (served only for AndroidX): picks an image through the system gallery or camera, turns the result into LocalMedia files, and previews in the app's image viewer.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.ui.image.ImageActivity;
import com.torvero.jialebangyuangong.ui.image.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    // The last request started; its result comes back through obtainMultipleResult.
    private static Context sAppContext;
    private static File sCameraFile;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    /** cameraFile is the file the camera writes, or null for a gallery pick. */
    void start(Intent intent, int requestCode, File cameraFile) {
        sAppContext = mActivity.getApplicationContext();
        sCameraFile = cameraFile;
        mActivity.startActivityForResult(intent, requestCode);
    }

    Activity getActivity() {
        return mActivity;
    }

    /**
     * The picked image of the last request: the camera's file as written, or the gallery's pick
     * (a content:// pick is copied into the cache folder first). Every caller asks for
     * compress(true); the image is kept as it is and its path is also the compress path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        String path;
        if (sCameraFile != null) {
            path = sCameraFile.getAbsolutePath();
        } else {
            Uri uri = data.getData();
            path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setPictureType("image/jpeg");
        media.setMimeType(PictureMimeType.ofImage());
        media.setCompressPath(path);
        media.setCompressed(true);
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        return result;
    }

    /** Opens the app's image viewer at position; http(s) paths are shown as URLs, others as local files. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        ArrayList<ImageInfo> infos = new ArrayList<>();
        for (LocalMedia media : medias) {
            String path = media.getPath();
            if (path.startsWith("http://") || path.startsWith("https://")) {
                infos.add(new ImageInfo(0, null, path));
            } else {
                infos.add(new ImageInfo(0, path, null));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ImageActivity.TAG_DATA, infos);
        bundle.putInt(ImageActivity.TAG_INDEX, position);
        Intent intent = new Intent(mActivity, ImageActivity.class);
        intent.putExtra("TAG_BUNDLE", bundle);
        mActivity.startActivity(intent);
    }

    /** Only images are picked here, so there is never a video to play. */
    public void externalPictureVideo(String path) {
    }

    /** Only images are picked here, so there is never an audio file to play. */
    public void externalPictureAudio(String path) {
    }

    /** The folder for taken and copied pictures, which the manifest's FileProvider shares. */
    static File pictureDir(Context context) {
        File dir = new File(context.getExternalCacheDir(), "picture");
        dir.mkdirs();
        return dir;
    }

    private static String copyToCache(Uri uri) {
        File out = new File(pictureDir(sAppContext), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = sAppContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("读取图片失败: " + uri, e);
        }
        return out.getAbsolutePath();
    }
}
