package com.torvero.jialebangyuangong.ui.image.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * 图片查看用的ImageView: the image is fitted to the view, and taps are reported through
 * PhotoViewAttacher's listeners.
 */
public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}
