package com.syneno.function.gallery.utils;

import com.syneno.bean.PhotoInfoCodec;

public interface ItemActionListener {
    void onItemClick(PhotoInfoCodec photo);
    void onItemChanged(String path, PhotoInfoCodec photo);
    void onReset();
}
