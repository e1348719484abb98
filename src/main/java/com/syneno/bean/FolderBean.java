/*
 * Holds one gallery folder as plain state: its path, bucket id and name, its item count, the item
 * used as its cover, a cached thumbnail list, and the dirty and checked flags. Nothing here
 * queries, copies or checks values. Each getter returns the stored field itself, so the list from
 * getThumbnails is the same object whoever set it holds.
 */
package com.syneno.bean;

import java.util.ArrayList;

/**
 * One folder (media store bucket) of the gallery. Its thumbnails are kept once queried; dirty
 * means they are out of date and must be queried again.
 */
public class FolderBean {

    private String path;
    private String bucketId;
    private String name;
    private int count;
    private ThumbnailBean cover;
    /**
     * Null until setThumbnails is called; count is set on its own, so it need not match this
     * list's size.
     */
    private ArrayList<ThumbnailBean> thumbnails;
    private boolean dirty;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ThumbnailBean getCover() {
        return cover;
    }

    public void setCover(ThumbnailBean cover) {
        this.cover = cover;
    }

    public ArrayList<ThumbnailBean> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
