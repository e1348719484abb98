package com.syneno.function.download

/**
 * Starts downloads and keeps one running task per url.
 */
class DownloadManager private constructor() {

    companion object {
        /**
         * Keyed by url, so two TaskInfos with the same url and different targets share one task.
         */
        private val tasks: HashMap<String, DownloadTask> = HashMap()
        val instance: DownloadManager
            get() = Holder.manager
    }

    /**
     * When a task for the url is already running, only the callback is attached. Otherwise nothing
     * starts if the file exists, unless force is set.
     */
    fun enqueue(taskInfo: TaskInfo, callback: DownloadCallback? = null, force: Boolean = false) {
        val task = tasks[taskInfo.url]
        if (task == null) {
            if (force || !taskInfo.fileExists()) {
                val task = DownloadWorker(taskInfo, ListenerAdapter(callback, taskInfo))
                tasks[taskInfo.url] = task
                task.start()
            }
        } else {
            callback?.let { task.addCallback(it) }
        }
    }

    private object Holder {
        val manager = DownloadManager()
    }

    class ListenerAdapter(private val callback: DownloadCallback?, private val taskInfo: TaskInfo) : DownloadCallback {

        override fun onStart() {
            callback?.onStart()
        }

        override fun onTotalLength(totalLength: Long) {
            callback?.onTotalLength(totalLength)
        }

        override fun onProgress(current: Long, total: Long) {
            callback?.onProgress(current, total)
        }

        override fun onConnected(taskInfo: TaskInfo) {
            callback?.onConnected(taskInfo)
        }

        /**
         * Entries are removed on completion or error, so a later enqueue for the url starts a new
         * worker.
         */
        override fun onComplete(taskInfo: TaskInfo) {
            callback?.onComplete(taskInfo)
            tasks.remove(taskInfo.url)
        }

        override fun onError(e: Exception) {
            callback?.onError(e)
            tasks.remove(taskInfo.url)
        }
    }
}
