package com.syneno.function.download;

/**
 * 下载任务回调
 */
public interface DownloadCallback {
    public void onResult(final TaskInfo taskInfo);
    public void onCancel();
    public void onSuccess(final TaskInfo taskInfo);
    public void onError(final Exception e);
    /**
     * Progress given as a downloaded count out of a total, both longs.
     */
    public void onProgress(final long downloaded, final long total);
    public void onBytesRead(final long bytesRead);
}
