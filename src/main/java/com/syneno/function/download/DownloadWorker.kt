/*
 * Runs one download through an OkDownload task and relays its events to a set of
 * DownloadCallbacks. start() builds the task and its listener on first use, then enqueues it
 * unless state already says running. Listener events fan out to every queued callback and move
 * state to completed, error or canceled. pause() cancels the task, whose end event marks it
 * canceled so a later start() enqueues it again.
 */
package com.syneno.function.download

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask as OkDownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * a download task
 */
class DownloadWorker(val taskInfo: TaskInfo, private val callback: DownloadCallback?) : DownloadTask {
    /**
     * Built once by buildTask() and reused by every later start().
     */
    private var okDownloadTask: OkDownloadTask? = null
    private var okListener: DownloadListener? = null
    var state: Int = DownloadTask.idle()
        private set

    /**
     * A concurrent queue lets addCallback() add entries while a listener event is iterating the
     * queue, without a ConcurrentModificationException.
     */
    private val callbacks = ConcurrentLinkedQueue<DownloadCallback>()

    companion object {
        private val TAG = DownloadWorker::class.java.simpleName
    }

    init {
        // The constructor callback is the first entry, so it hears each event before any added
        // later.
        callback?.let { callbacks.add(callback) }
    }

    private fun buildTask() {
        okListener = object : DownloadListener1() {
            override fun taskStart(task: OkDownloadTask, model: Listener1Assist.Listener1Model) {
                callbacks.forEach { it.onStart() }
            }

            // Retries tell no callback and leave state as it is.
            override fun retry(task: OkDownloadTask, cause: ResumeFailedCause) {
            }

            override fun connected(task: OkDownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                callbacks.forEach { it.onTotalLength(totalLength) }
            }

            override fun progress(task: OkDownloadTask, currentOffset: Long, totalLength: Long) {
                callbacks.forEach { it.onProgress(currentOffset, totalLength) }
            }

            override fun taskEnd(task: OkDownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                // Callbacks run before state changes, so any that read state see running, not
                // completed.
                if (cause == EndCause.COMPLETED) {
                    callbacks.forEach { it.onComplete(taskInfo) }
                    state = DownloadTask.completed()
                }
                // Only a plain ERROR end deletes the file; the busy and pre-allocate causes below
                // keep it.
                if (cause == EndCause.ERROR) {
                    // A broken download leaves no half file behind.
                    task.file?.delete()
                    callbacks.forEach { it.onError(realCause ?: Exception("unknown")) }
                    state = DownloadTask.error()
                }
                // Without a real cause, callbacks get an exception named after the end cause.
                if (cause == EndCause.FILE_BUSY || cause == EndCause.SAME_TASK_BUSY || cause == EndCause.PRE_ALLOCATE_FAILED) {
                    // The file may belong to another task, so it is kept.
                    callbacks.forEach { it.onError(realCause ?: Exception(cause.name)) }
                    state = DownloadTask.error()
                }
                // Here state changes first, so onCancel callbacks already see canceled.
                if (cause == EndCause.CANCELED) {
                    state = DownloadTask.canceled()
                    callbacks.forEach { it.onCancel(taskInfo) }
                }
            }
        }

        // A 100 ms minimum interval limits how often progress() fires.
        okDownloadTask = OkDownloadTask.Builder(taskInfo.url, taskInfo.dir, taskInfo.fileName)
                .setFilename(taskInfo.fileName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)  // force to re-download
                .build()
    }

    override fun start() {

        if (okDownloadTask == null) {
            buildTask()
        }

        // A start() that arrives after pause() but before the cancel's taskEnd finds state still
        // running and does nothing.
        if (state != DownloadTask.running()) {
            okDownloadTask?.enqueue(okListener)
            state = DownloadTask.running()
        }

    }

    /** Holds the download; start() goes on from where it stopped. */
    fun pause() {
        okDownloadTask?.cancel()
    }

    /**
     * Duplicates are found with equals(), so one callback added twice is told of each event only
     * once.
     */
    override fun addCallback(callback: DownloadCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }
}
