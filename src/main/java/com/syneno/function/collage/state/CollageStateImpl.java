/*
 * Stores a collage item's state with fixed starting values (index 0, position at the origin, not
 * hidden, unlocked) and no setters; the package-private constructor means other packages get
 * instances through CollageStateFactory.create.
 */
package com.syneno.function.collage.state;

import com.syneno.function.collage.layout.Point2;

public class CollageStateImpl implements CollageState {
    private int index = 0;

    private Point2 position = new Point2(0.0F, 0.0F);

    private boolean hidden = false;

    private boolean locked = false;

    CollageStateImpl() {

    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Point2 getPosition() {
        return position;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }
}
