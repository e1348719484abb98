package com.syneno.function.gallery.utils;

import com.syneno.bean.PhotoInfoCodec;

import java.util.List;

public interface EncryptCallback {        // 回调接口

    
    void onListsChanged(List<PhotoInfoCodec> remove,
                                List<PhotoInfoCodec> add);

    
    void onDataChanged();
    
    void onListsLoaded(List<PhotoInfoCodec> first,
                                List<PhotoInfoCodec> second);
}
