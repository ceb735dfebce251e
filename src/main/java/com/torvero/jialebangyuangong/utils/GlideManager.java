/*
 * Loads images into ImageViews with Glide, either plainly or through one of two
 * BitmapTransformations. CircleTransform cuts the centre square and paints it as a circle.
 * RoundTransform paints the whole bitmap as a rounded rectangle. Both draw through a BitmapShader
 * onto a bitmap from obtain, which reuses one from Glide's pool when it can.
 */
package com.torvero.jialebangyuangong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Image loading through Glide: plain, circular (round) and rounded-corner (circle radius) images.
 */
public class GlideManager {

    /** Loads the image cropped to a circle. */
    public static void loadRoundImg(String url, ImageView imageView) {
        Context context = imageView.getContext();
        Glide.with(context).load(url).transform(new CircleTransform(context)).into(imageView);
    }

    /**
     * @param model a drawable resource id or a url
     */
    public static void loadImg(Object model, ImageView imageView) {
        Glide.with(imageView.getContext()).load(model).into(imageView);
    }

    /**
     * Loads the image centre-cropped with rounded corners.
     *
     * @param model  a drawable resource id or a url
     * @param radius corner radius in dp
     */
    public static void loadCircleRadImg(Object model, ImageView imageView, int radius) {
        Context context = imageView.getContext();
        // CenterCrop runs before RoundTransform, so the corners are rounded on the bitmap already
        // cropped to fit the view.
        Glide.with(context).load(model)
                .transform(new CenterCrop(context), new RoundTransform(context, radius))
                .into(imageView);
    }

    /**
     * Takes an ARGB_8888 bitmap of this size from Glide's pool, and creates a new one only when
     * the pool has none to give.
     */
    private static Bitmap obtain(BitmapPool pool, int width, int height) {
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    private static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square's side is the shorter edge, and x, y centre it. A 300x200 bitmap gives
            // size 200, x 50 and y 0, so columns 50 to 249 are kept.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = obtain(pool, size, size);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // A circle of radius size/2 centred in the square touches all four edges, so the
            // shader paints the square's pixels only inside that circle.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images partly on this id. The class name alone is
            // enough because this transform takes no parameters.
            return getClass().getName();
        }
    }

    private static class RoundTransform extends BitmapTransformation {
        private final float radius;

        RoundTransform(Context context, int dp) {
            super(context);
            // Corner radius in px is dp times screen density, e.g. 8 dp at density 2.0 gives 16
            // px.
            radius = context.getResources().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output keeps the input's size, since the rounded rectangle spans the full bitmap
            // and only its corners are cut.
            Bitmap result = obtain(pool, toTransform.getWidth(), toTransform.getHeight());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The rounded radius is part of the id, so images with different radii get different
            // cache keys; 16 px gives the class name followed by 16.
            return getClass().getName() + Math.round(radius);
        }
    }
}
