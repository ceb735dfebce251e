// Stand-in for PictureSelector (served only for AndroidX): picks an image through the system gallery or camera, turns the result into LocalMedia files, and previews in the app's image viewer.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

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

    /** Longest side of a compressed image, in pixels. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    // The last request started; its result comes back through obtainMultipleResult.
    private static Context sAppContext;
    private static boolean sFromCamera;
    private static File sCameraFile;
    private static boolean sCompress;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /** Gallery: Intent.ACTION_GET_CONTENT for the media kind. Camera: MediaStore.ACTION_IMAGE_CAPTURE into a new file. */
    void start(Intent intent, int requestCode, boolean fromCamera, File cameraFile, boolean compress) {
        sAppContext = mActivity.getApplicationContext();
        sFromCamera = fromCamera;
        sCameraFile = cameraFile;
        sCompress = compress;
        mActivity.startActivityForResult(intent, requestCode);
    }

    Activity getActivity() {
        return mActivity;
    }

    /**
     * The picked media of the last request: the camera's file as written, or the gallery's pick
     * (a content:// pick is copied into the cache folder first). With compress(true), a smaller
     * JPEG copy is made and its path set as the compress path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        String path = null;
        String pictureType = null;
        if (sFromCamera) {
            path = sCameraFile.getAbsolutePath();
            pictureType = "image/jpeg";
        } else if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            pictureType = sAppContext.getContentResolver().getType(uri);
            path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri, pictureType);
        }
        if (path == null) {
            return result;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setPictureType(pictureType == null ? "image/jpeg" : pictureType);
        media.setMimeType(PictureMimeType.pictureToVideo(media.getPictureType()));
        if (sCompress) {
            compress(media);
        }
        result.add(media);
        return result;
    }

    /** Opens the app's image viewer at position; http(s) paths are shown as URLs, others as local files. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        ArrayList<ImageInfo> infos = new ArrayList<>();
        for (LocalMedia media : medias) {
            String path = media.getPath();
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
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

    /** Plays the video in a system player. */
    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    /** Plays the audio in a system player. */
    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path) : uriForFile(mActivity, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }

    /**
     * From Android 7 on, another app may only get a file through a content:// URI: the app's
     * FileProvider (authority "<package>.fileprovider") is used when the manifest declares it.
     */
    static Uri uriForFile(Context context, File file) {
        String authority = context.getPackageName() + ".fileprovider";
        if (Build.VERSION.SDK_INT >= 24
                && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }

    /** The folder for taken, copied and compressed pictures. */
    static File pictureDir(Context context, boolean external) {
        File base = external && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "picture");
        dir.mkdirs();
        return dir;
    }

    private static String copyToCache(Uri uri, String type) {
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File out = new File(pictureDir(sAppContext, false),
                "IMG_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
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

    /**
     * Scales the image down (by powers of two) until its longest side is at most
     * COMPRESS_MAX_SIDE and writes it as JPEG. A file the platform cannot decode is left as is:
     * its compress path is the original path and it is not marked compressed.
     */
    private static void compress(LocalMedia media) {
        String path = media.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            media.setCompressPath(path);
            return;
        }
        File out = new File(pictureDir(sAppContext, false), "CMP_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
        } catch (IOException e) {
            throw new RuntimeException("压缩图片失败: " + path, e);
        } finally {
            bitmap.recycle();
        }
        media.setCompressPath(out.getAbsolutePath());
        media.setCompressed(true);
    }
}
