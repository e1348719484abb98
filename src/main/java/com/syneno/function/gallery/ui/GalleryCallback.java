package com.syneno.function.gallery.ui;

/**
 * Used for its child communication with parent
 */
public interface GalleryCallback {
	/**
	 * Refresh data
	 */
	void onRefresh(int refreshType);

	/**
	 * GalleryFragment passes 0 after creating its view.
	 */
	void onLoaded(int what);
}
