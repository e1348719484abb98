package com.syneno.function.gallery.utils;

public interface RecoverCallback {
    void onStart();
    void onFinish();
    void onError(String error);
}
