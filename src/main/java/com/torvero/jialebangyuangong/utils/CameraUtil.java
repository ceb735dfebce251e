package com.torvero.jialebangyuangong.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app, picks one from the album, or crops one with the system crop
 * screen, and reports the resulting file path to a CameraDealListener. The host (Fragment or
 * Activity) must forward onActivityResult here. Missing permissions are requested from the host
 * with code 2001 (camera) or 2002 (album); the host retries after a grant.
 */
public class CameraUtil {
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_PICK = 3002;
    private static final int REQUEST_CUT = 3003;

    private Fragment fragment;
    private Activity activity;
    private CameraDealListener listener;
    private File cameraFile;
    private File cutFile;

    public CameraUtil(Fragment fragment, CameraDealListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public CameraUtil(Activity activity, CameraDealListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(String[] permissions, int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A new file in the "picture" folder of the cache, which the manifest's FileProvider
     * (authority "<package>.fileprovider") shares with the camera and crop apps.
     */
    private File newImageFile(String prefix) {
        Context context = getActivity();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "picture");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * @return a content uri another app may write to
     */
    private Uri shareUri(File file) {
        Context context = getActivity();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 从相册选取
     */
    public void onDlgPhotoClick() {
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2002);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForResult(intent, REQUEST_PICK);
    }

    /**
     * 拍照
     */
    public void onDlgCameraClick() {
        if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
            return;
        }
        cameraFile = newImageFile("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 裁剪图片
     *
     * @param uri     the image to crop
     * @param aspectX width part of the crop ratio
     * @param aspectY height part of the crop ratio
     * @param size    output width and height in px
     */
    public void cropImageUri(Uri uri, int aspectX, int aspectY, int size) {
        cutFile = newImageFile("cut_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(cutFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startForResult(intent, REQUEST_CUT);
    }

    /**
     * Reports the result of a request started here; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK && cameraFile != null) {
                    listener.onCameraTakeSuccess(cameraFile.getAbsolutePath());
                } else {
                    listener.onCamerafail();
                }
                break;
            case REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    listener.onCameraPickSuccess(getPath(data.getData()));
                } else {
                    listener.onCamerafail();
                }
                break;
            case REQUEST_CUT:
                if (resultCode == Activity.RESULT_OK && cutFile != null) {
                    listener.onCameraCutSuccess(cutFile.getAbsolutePath());
                } else {
                    listener.onCamerafail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return the file path of a picked image: the path of a file uri, the media DATA column of a
     * content uri (null if absent), or "no jurisdiction" when reading it is not permitted
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } catch (SecurityException e) {
            return "no jurisdiction";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface CameraDealListener {
        void onCameraTakeSuccess(String filePath);

        void onCamerafail();

        void onCameraPickSuccess(String filePath);

        void onCameraCutSuccess(String filePath);
    }
}
