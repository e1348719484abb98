/*
 * Describes where a sticker's picture comes from without loading it: a drawable id or an asset or
 * file path, plus the size it is placed at in the editor. Both constructors taking a package name
 * first always give source type 1, while the Resources one takes the type from its caller and
 * looks the drawable up by name. The icon holder is the only mutable part besides the id and path
 * set at construction.
 */
package com.syneno.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * One sticker cell. Built-in stickers (source type 1) come from an app drawable or an asset path;
 * pack stickers (types 2 to 4) are drawables of their pack's Resources, found by name.
 */
public class EmojiBean {
    private final String packageName;
    private final String name;
    private final int sourceType;
    private final int editWidth;
    private final int editHeight;
    private int resId;
    private String path;
    private final IconHolder iconHolder = new IconHolder();

    public EmojiBean(String packageName, int resId, String name, int editWidth, int editHeight, String title) {
        // Drawable sticker: path stays null, so isFromFile is false.
        this(packageName, name, 1, editWidth, editHeight);
        this.resId = resId;
    }

    public EmojiBean(String packageName, String path, String name, int editWidth, int editHeight, String title) {
        this(packageName, name, 1, editWidth, editHeight);
        // Path sticker: resId stays 0, and isFromFile is true whenever a non-null path is given.
        this.path = path;
    }

    public EmojiBean(Resources res, String name, String packageName, int sourceType, int editWidth, int editHeight,
                     boolean offline, String title) {
        this(packageName, name, sourceType, editWidth, editHeight);
        // getIdentifier returns 0 when the package has no drawable of that name, and a null
        // Resources also gives 0.
        this.resId = res == null ? 0 : res.getIdentifier(name, "drawable", packageName);
    }

    private EmojiBean(String packageName, String name, int sourceType, int editWidth, int editHeight) {
        this.packageName = packageName;
        this.name = name;
        this.sourceType = sourceType;
        this.editWidth = editWidth;
        this.editHeight = editHeight;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public int getEditWidth() {
        return editWidth;
    }

    public int getEditHeight() {
        return editHeight;
    }

    /** True for stickers decoded from an asset or file path rather than a drawable id. */
    public boolean isFromFile() {
        // Decided by path alone; a bean built from a drawable id never has one.
        return path != null;
    }

    public boolean isType(int type) {
        return sourceType == type;
    }

    /**
     * The same test as isType, under a second name.
     */
    public boolean isSourceType(int type) {
        return isType(type);
    }

    public boolean hasIconBitmap() {
        // A recycled bitmap counts as absent, so a freed icon is not reported as usable.
        return iconHolder.bitmap != null && !iconHolder.bitmap.isRecycled();
    }

    public IconHolder getIconHolder() {
        return iconHolder;
    }

    /** A ready-made icon, used instead of decoding when present; none is made yet. */
    public static class IconHolder {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
