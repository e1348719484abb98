/*
 * An immutable pair of a photo path and a date, stored through Java serialization; the constructor
 * is the only place either field is set.
 */
package com.syneno.bean;

import java.io.Serializable;

/**
 * What the vault stores about a hidden photo: its original path and its date. Kept serialized in
 * the vault's preferences, so the fields and their names stay as they are.
 */
public class LocalThumbnailBean implements Serializable {

    /**
     * Kept at 1 so instances already stored still read back.
     */
    private static final long serialVersionUID = 1L;

    private final String path;
    private final long date;

    public LocalThumbnailBean(String path, long date) {
        this.path = path;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public long getDate() {
        return date;
    }
}
