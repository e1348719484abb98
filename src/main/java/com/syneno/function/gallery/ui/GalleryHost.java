/*
 * Callbacks that set a selected or checked state, either overall or for one position.
 */
package com.syneno.function.gallery.ui;

public interface GalleryHost {
    void setSelectedState(boolean value, int position);
    void setSelectedState(boolean value);

    void setCheckedState(boolean value);
    void setCheckedState(boolean value, int position);
}
