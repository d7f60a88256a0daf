/*
 * Gives download callbacks a single completion hook. The overridden callbacks are empty, except
 * two: started, which is left abstract, and completed, which is final.
 */
package com.valdevik.kcsz.core.utils

import com.blankj.utilcode.util.LogUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener

/**
 * 说明：下载监听，完成时回调 [downloaded]
 */
abstract class XDownloadListener : FileDownloadSampleListener() {

    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    }

    override fun warn(task: BaseDownloadTask) {
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    }

    /**
     * 开始下载
     */
    abstract override fun started(task: BaseDownloadTask)

    /**
     * 下载完成
     */
    protected open fun downloaded(task: BaseDownloadTask) {
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
    }

    override fun blockComplete(task: BaseDownloadTask) {
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    }

    /**
     * Because this override is final, the completion log line always runs before the downloaded
     * hook.
     */
    final override fun completed(task: BaseDownloadTask) {
        LogUtils.e("downloader", "${task.id}下载完成")
        downloaded(task)
    }
}
