/*
 * Parcelable record of one image, so that images can be passed in an Intent to ImageActivity;
 * drawId, path and url are written and read back in that fixed order.
 */
package com.torvero.jialebangyuangong.ui.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image for ImageActivity. The source is drawId if it is not 0, else the local path, else the
 * url.
 */
public class ImageInfo implements Parcelable {

    private int drawId;
    private String path;
    private String url;

    public ImageInfo(int drawId, String path, String url) {
        this.drawId = drawId;
        this.path = path;
        this.url = url;
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other would swap path and url.
     */
    protected ImageInfo(Parcel in) {
        drawId = in.readInt();
        path = in.readString();
        url = in.readString();
    }

    public int getDrawId() {
        return drawId;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(drawId);
        dest.writeString(path);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray to make typed arrays
     * of them.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
