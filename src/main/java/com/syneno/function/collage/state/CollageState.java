package com.syneno.function.collage.state;

import com.syneno.function.collage.layout.Point2;

/**
 * This interface provides extra collage state information.
 *
 */
public interface CollageState {
    /**
     * Read-only view of a collage item's state; this interface declares no setters.
     */
    boolean isHidden();
    Point2 getPosition();
    boolean isLocked();
    int getIndex();
}
