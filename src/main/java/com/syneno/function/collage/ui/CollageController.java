/*
 * Declares the callbacks a collage editor receives: session lifecycle events, a scale-and-radius
 * gesture update, and selecting, dragging or transforming one item.
 */
package com.syneno.function.collage.ui;

public interface CollageController {

    void onEnter();

    void onExit();

    void onCancel();

    void onSave();

    void onRelease();

    void onMove(float scale, float radius);

    void select(CollageItem collageItem);

    void dragItem(CollageItem collageItem, float dx, float dy);

    void transformItem(CollageItem collageItem, float scale, float radius, float x, float y);
}
