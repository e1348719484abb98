/*
 * Moves a picked item between screens as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together. Equality and
 * hashing both go through ThumbnailBean's helpers on path and Uri only, so type, date, size and
 * rotation do not count.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo or video as the collage editor and the share screen take it. Two beans are
 * equal when they name the same file (the same Uri when there is no path), which is how a picture
 * already in the selection is found again.
 */
public class BitmapBean implements Parcelable {

    public Uri uri;
    /** The media type: 1 is a GIF, 4 a video. */
    public int type;
    public long date;
    public String path;
    public int degree;
    /** Play time in milliseconds. */
    public long duration;
    public int rotation;
    public String mimeType;
    public int width;
    public int height;
    public boolean hasVideo;
    /** Where the picture comes from: 1 is the secret vault. */
    public int sourceType;
    private int rotateMode;

    public BitmapBean() {
    }

    protected BitmapBean(Parcel in) {
        // Uri's class loader is passed so the parcelled Uri can be rebuilt on the reading side.
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        date = in.readLong();
        path = in.readString();
        degree = in.readInt();
        duration = in.readLong();
        rotation = in.readInt();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        // A boolean travels as one byte: 1 for true, 0 for false.
        hasVideo = in.readByte() != 0;
        sourceType = in.readInt();
        rotateMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeInt(type);
        dest.writeLong(date);
        dest.writeString(path);
        dest.writeInt(degree);
        dest.writeLong(duration);
        dest.writeInt(rotation);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeInt(sourceType);
        dest.writeInt(rotateMode);
    }

    @Override
    public int describeContents() {
        // 0 says the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // A bean with path "/a.jpg" equals another with that path even when their types or dates
        // differ; null and non-beans are never equal.
        return o instanceof BitmapBean && ThumbnailBean.sameFile(path, uri, ((BitmapBean) o).path, ((BitmapBean) o).uri);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal beans fall in the same bucket of a
        // set or map.
        return ThumbnailBean.fileHash(path, uri);
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getRotateMode() {
        return rotateMode;
    }

    public void setRotateMode(int rotateMode) {
        this.rotateMode = rotateMode;
    }
}
