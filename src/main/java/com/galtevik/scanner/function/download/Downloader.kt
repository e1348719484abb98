/*
 * Queues URL downloads into the app's storage directory and writes progress and completion lines
 * to the crash reporter log. download derives a file name, builds a TaskInfo, enqueues it with
 * DownloadManager wrapped in ForwardingCallback, and returns that same TaskInfo to the caller.
 * ForwardingCallback relays every event to the optional caller callback, logging on progress and
 * completion.
 */
package com.galtevik.scanner.function.download

import com.android.absbase.AppContext
import com.android.absbase.helper.ExceptionHelper.CrashReporter
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.UrlUtils
import com.syneno.function.download.DownloadCallback
import com.syneno.function.download.DownloadManager
import com.syneno.function.download.TaskInfo

object Downloader {

    private val TAG = Downloader::class.java.name

    /**
     * Resolved once, when Downloader is first used, and shared by every task.
     */
    private val DOWNLOAD_DIR =
            FileUtils.getStorageDir(AppContext.getContext(), "", true)

    fun download(url: String, callback: DownloadCallback? = null): TaskInfo {
        // When the URL yields no file name, the current time in milliseconds becomes the name.
        val fileName = UrlUtils.getFileName(url) ?: System.currentTimeMillis().toString()
        val taskInfo = TaskInfo(url, DOWNLOAD_DIR, fileName)
        DownloadManager.instance.enqueue(taskInfo, ForwardingCallback(callback))
        return taskInfo
    }

    private class ForwardingCallback(
        private val callback: DownloadCallback?
    ) : DownloadCallback {

        override fun onCancel(taskInfo: TaskInfo) {
            callback?.onCancel(taskInfo)
        }

        override fun onTotalLength(totalLength: Long) {
            callback?.onTotalLength(totalLength)
        }

        override fun onProgress(downloaded: Long, total: Long) {
            // This line is logged on every progress tick, even when no callback was given.
            CrashReporter.log(TAG, "download progress: $downloaded / $total")
            callback?.onProgress(downloaded, total)
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onComplete(taskInfo: TaskInfo) {
            CrashReporter.log(TAG, "download completed: ${taskInfo.filePath}")
            callback?.onComplete(taskInfo)
        }

        override fun onError(e: Exception) {
            callback?.onError(e)
        }
    }
}
