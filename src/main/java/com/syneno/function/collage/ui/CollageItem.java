/*
 * Declares the contract for one collage cell, which also receives touch events as a
 * CollageTouchHandler listener. Its methods cover the cell's source, filtered and indexed bitmaps,
 * and its placement through a draw rect, path, bounds, polygon and shared CollageState. They also
 * cover its drawing matrix and translation, its touch, change and highlight flags, and geometry
 * queries such as its region, current rect and point mapping.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.state.CollageState;

public interface CollageItem extends CollageTouchHandler.TouchListener {
    Bitmap loadBitmap(long range);

    void setBitmapBean(BitmapBean bitmapBean);

    RectF getDefaultRect();

    BitmapBean getBitmapBean();

    Matrix getDrawMatrix();

    void setSourceBitmap(Bitmap sourceBitmap);

    Bitmap getBitmapAt(int index);

    void setFilterBitmap(Bitmap bitmap);

    void reset();

    void setSelectedIndex(int selectedIndex);

    void setIsTouch(boolean isTouch);

    boolean isTouched();

    void setIsInChange(boolean isInChanged);

    boolean isInChange();

    void applyLayout(RectF drawRect, Path cellPath, RectF clipBounds, RectF borderRect, Polygon polygon, CollageState collageState);

    void commit();

    void clear();

    void flush();

    void recycle();

    void setPath(Path path);

    Path getPath();

    void setBounds(RectF border, RectF cellBounds);

    void initLayout(RectF drawRect, Path path, RectF border, RectF cellBounds, Polygon polygon, CollageState collageState);

    boolean applyMatrix(float[] matrix);

    float getTranslateX();

    float getTranslateY();

    void translate(float x, float y);

    void setHighlighted(boolean isHighlighted);

    Region getRegion();

    RectF getCurrentRect();

    float[] mapPoint(float x, float y);

    Polygon getCollage();
}
