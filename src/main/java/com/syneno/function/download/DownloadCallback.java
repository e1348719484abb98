/*
 * Listener for a download task: start, total length, progress as downloaded against total bytes,
 * and the cancel, complete and error events.
 */
package com.syneno.function.download;

/**
 * 下载任务回调
 */
public interface DownloadCallback {
    public void onStart();
    public void onTotalLength(final long totalLength);
    public void onProgress(final long downloaded, final long total);
    public void onCancel(final TaskInfo taskInfo);
    public void onComplete(final TaskInfo taskInfo);
    public void onError(final Exception e);
}
