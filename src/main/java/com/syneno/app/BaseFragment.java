/*
 * Declares what GalleryActivity needs from each gallery page. That covers a handler for each
 * header button, the grid adapter and item count, loading and refresh hooks, and key handling. The
 * protected fields are state shared with subclasses. viewReady and needsLoad decide when a page
 * may and must load, while galleryHost and galleryCallback carry events back to the activity.
 * Since the two links are null after a re-creation, subclasses must check them before use.
 */
package com.syneno.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.GalleryCallback;
import com.syneno.function.gallery.ui.GalleryHost;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;

/**
 * A page of the gallery. GalleryActivity's header buttons, keys and refreshes reach the page shown
 * through these methods.
 */
public abstract class BaseFragment extends Fragment {

    /** Told about selection changes on the page; null after the system re-creates the page. */
    protected GalleryHost galleryHost;
    /** Told when the page is built and when its data changed; null after a re-creation. */
    protected GalleryCallback galleryCallback;
    /** Set once the page's view exists, so loading can start. */
    protected boolean viewReady;
    /** Set when the page's data must be loaded again. */
    protected boolean needsLoad;

    public Context getHostContext() {
        // getActivity returns null while the fragment is detached, so callers get null before
        // attach and after detach.
        return getActivity();
    }

    /** The back button: leaves the page's sub-mode. False when there was none to leave. */
    public abstract boolean onLongClick(View v);

    /** The cancel button: leaves selection mode. */
    public abstract void onCancelClick(View v);

    /** The share button: shares the selected items. */
    public abstract void onDoubleClick(View v);

    /** The delete button: deletes the selected items. */
    public abstract void onDeleteClick(View v);

    /** The adapter of the page's photo grid; null until it is built. */
    public abstract ListGridAdapter getGridAdapter();

    /** How many items the page lists. */
    public abstract int getSelectionCount();

    /** Loads the page's data if it is not loaded or must be loaded again. */
    public abstract void clearSelection();

    /** Loads the page's data again. */
    public abstract void onSelectionChanged();

    public abstract void setNeedsLoad(boolean needsLoad);

    /** Shows the page's data again after a change elsewhere. */
    public abstract void refresh();

    /** A thumbnail of the page was tapped or came back from another screen (requestCode). */
    public abstract void onThumbnailClick(ThumbnailBean bean, int requestCode);

    /** A key reached the page; true when the page used it. */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
