package com.syneno.function.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;
import com.syneno.R;

public class VideoIconCache {
    
    private static VideoIconCache sInstance;
    
    private Bitmap videoIcon;
    
    private VideoIconCache() {
    }

    public static VideoIconCache getInstance() {
        if (sInstance == null) {
            sInstance = new VideoIconCache();
        }
        return sInstance;
    }
    
    
    public Bitmap getVideoIcon() {
        if (videoIcon == null || videoIcon.isRecycled()) {
            videoIcon = BitmapFactory.decodeResource(
                    AppContext.getContext().getResources(), R.drawable.album_icon_video);
        }
        return videoIcon;
    }
}
