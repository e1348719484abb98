/*
 * Receives the new ShapeGroup or AspectRatio when either one changes.
 */
package com.syneno.function.collage.layout;

public interface RatioChangeListener {
    void onShapeChanged(ShapeGroup shape);

    void onRatioChanged(AspectRatio ratio);
}
