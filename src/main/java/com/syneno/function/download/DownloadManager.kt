package com.syneno.function.download

/**
 * Starts downloads and keeps one running task per url.
 */
class DownloadManager private constructor() {

    companion object {
        /**
         * Keyed by url, so two TaskInfos with the same url and different targets share one task.
         */
        private val tasks: HashMap<String, DownloadWorker> = HashMap()
        @JvmStatic
        val instance: DownloadManager
            get() = Holder.manager
    }

    /**
     * When a task for the url is already there, the callback is attached and a held task goes on.
     * Otherwise nothing starts if the file exists, unless force is set.
     */
    @JvmOverloads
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
            task.start()
        }
    }

    fun getStatus(url: String): Int = tasks[url]?.state ?: DownloadTask.idle()

    fun pause() = tasks.values.forEach { it.pause() }

    fun resume() = tasks.values.forEach { it.start() }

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

        override fun onCancel(taskInfo: TaskInfo) {
            callback?.onCancel(taskInfo)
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
