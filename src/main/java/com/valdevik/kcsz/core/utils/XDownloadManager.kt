package com.valdevik.kcsz.core.utils

import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.valdevik.kcsz.AppContext

/**
 * 说明：文件下载，基于 FileDownloader
 */
class XDownloadManager private constructor() {

    init {
        FileDownloader.setup(AppContext.instance)
    }

    /** True when url has been downloaded completely to path. */
    fun isComplete(url: String, path: String): Boolean =
        FileDownloader.getImpl().getStatus(url, path) == FileDownloadStatus.completed

    /**
     * Downloads url to path, reporting to listener; returns the task id (for [pause_single]).
     */
    fun start_download(url: String, path: String, listener: XDownloadListener): Int =
        FileDownloader.getImpl().create(url)
            .setPath(path)
            .setListener(listener)
            .start()

    /** Pauses the download with this task id; an unknown id does nothing. */
    fun pause_single(taskId: Int) {
        FileDownloader.getImpl().pause(taskId)
    }

    companion object {
        private val manager by lazy { XDownloadManager() }

        @JvmStatic
        fun getInstance(): XDownloadManager = manager
    }
}
