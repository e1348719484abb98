/*
 * Callback that reports a page switch, with the old and new page index.
 */
package com.syneno.function.gallery.ui;

public interface GalleryModeListener {
    void onPageChanged(int oldPage, int newPage);
}
