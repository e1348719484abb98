package com.syneno.function.gallery.ui;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;

/**
 * Receives the tapped cell, its thumbnail data and its position.
 */
public interface GalleryItemClickListener {
    /*callback for the normal click action*/
    void onItemClick(GalleryCellItem item, ThumbnailBean recyclerBean, int position);
}
