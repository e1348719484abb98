/*
 * Single callback that reports, as a boolean, whether the collage state has changed.
 */
package com.syneno.function.collage.ui;

public interface CollageStateListener {
    void onStateChanged(boolean hasChanged);
}
