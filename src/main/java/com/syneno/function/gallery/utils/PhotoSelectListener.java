package com.syneno.function.gallery.utils;

import com.syneno.bean.PhotoInfoCodec;

public interface PhotoSelectListener {
    void onSelected(PhotoInfoCodec photo);
    void onCancel();
    void onFailed(String error);
}
