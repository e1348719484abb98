package com.syneno.utils;

import com.syneno.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.List;

/** Lists of files to hand to background jobs. */
public class FileListUtils {

    /**
     * A copy of the selection, so a background delete works on the items picked when it started
     * while the selection itself changes. Null gives an empty list.
     */
    public static ArrayList<ThumbnailBean> toList(List<ThumbnailBean> selected) {
        // The copy is shallow: the list is new, but the ThumbnailBean objects are shared with the
        // selection.
        return selected == null ? new ArrayList<ThumbnailBean>() : new ArrayList<>(selected);
    }
}
