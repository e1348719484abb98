/*
 * Carries one media item between screens as a Parcelable and serves as the element of pick lists.
 * Its identity is the file it names: equals and hashCode both go through sameFile and fileHash,
 * which look only at path, or at uri when path is null. Every other field, such as the selection
 * count, checked or order, may differ between equal beans. The Parcel constructor and
 * writeToParcel must keep the same field order and types, since the parcel holds no field names.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of the media store or of the vault. Two beans are equal when they name the
 * same file (the same Uri when there is no path), so lists of picks can be searched and pruned with
 * beans from another query.
 */
public class ThumbnailBean implements Parcelable {

    private Uri uri;
    /** The media type: 1 is a GIF (or a vault item), 4 a video. */
    private int type;
    private long date;
    private String path;
    private int degree;
    private long duration;
    private int rotation;
    private int rotateMode;
    private String mimeType;
    /** The file the vault keeps for this photo, once it is hidden. */
    private String vaultPath;
    /** How many times this item sits in the selection strip; 0 when it is not picked. */
    private int selectedCount;
    private boolean checked;
    private String name;
    private int order;

    public ThumbnailBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go in at the
     * same place in both, or every later value is read from the wrong position.
     */
    protected ThumbnailBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        date = in.readLong();
        path = in.readString();
        degree = in.readInt();
        duration = in.readLong();
        rotation = in.readInt();
        rotateMode = in.readInt();
        mimeType = in.readString();
        vaultPath = in.readString();
        selectedCount = in.readInt();
        // checked travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        checked = in.readByte() != 0;
        name = in.readString();
        order = in.readInt();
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
        dest.writeInt(rotateMode);
        dest.writeString(mimeType);
        dest.writeString(vaultPath);
        dest.writeInt(selectedCount);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent extras use it to rebuild single beans and arrays of them; the Parcelable
     * contract needs it public, static and named CREATOR.
     */
    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
        @Override
        public ThumbnailBean createFromParcel(Parcel in) {
            return new ThumbnailBean(in);
        }

        @Override
        public ThumbnailBean[] newArray(int size) {
            return new ThumbnailBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two beans with the same path are equal even with different uris. A bean without a path
        // equals only another without a path and the same uri, both uris null included.
        return o instanceof ThumbnailBean && sameFile(path, uri, ((ThumbnailBean) o).path, ((ThumbnailBean) o).uri);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because it hashes the same field equals compares. Path and uri drive
        // the hash, so changing them while the bean is in a HashSet or is a HashMap key leaves it
        // in the wrong bucket.
        return fileHash(path, uri);
    }

    /** Whether two media items name the same file: the same path, or the same Uri when there is no path. */
    static boolean sameFile(String path, Uri uri, String otherPath, Uri otherUri) {
        if (path != null) {
            return path.equals(otherPath);
        }
        // Example: both paths null and both uris null gives true; one path null and the other set
        // gives false whatever the uris.
        return otherPath == null && (uri == null ? otherUri == null : uri.equals(otherUri));
    }

    static int fileHash(String path, Uri uri) {
        if (path != null) {
            return path.hashCode();
        }
        // A bean with neither path nor uri hashes to 0, in line with equals, which treats all such
        // beans as the same file.
        return uri != null ? uri.hashCode() : 0;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotateMode() {
        return rotateMode;
    }

    public void setRotateMode(int rotateMode) {
        this.rotateMode = rotateMode;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getVaultPath() {
        return vaultPath;
    }

    public void setVaultPath(String vaultPath) {
        this.vaultPath = vaultPath;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
