/*
 * Shows a remote document in the app. A deep link's query parameters or the launch extras supply
 * the url and file name. initView checks them and builds a save path under the app's external
 * "pdf" directory. On a background thread, it then either loads a file that has already finished
 * downloading or starts a download on the UI thread. The download listener shows the progress
 * dialog when the download starts, loads the file when it completes and closes the screen on
 * error. loadFile adds a PDFView layout to the root FrameLayout, and the dialog is dismissed once
 * the PDF loads. onDestroy clears the views and pauses the stored download task.
 */
package com.valdevik.kcsz.main.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.ycbjie.webviewlib.FileReaderView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.utils.XDownloadListener
import com.valdevik.kcsz.core.utils.XDownloadManager
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.matchParent

/**
 * PDF讲稿浏览：下载文件后用 PDFView 显示
 */
class PDFViewActivity : BaseActivity() {


    companion object Launcher {
        fun launch(
            context: Context,
            url: String,
            fileName: String = ""
        ) {
            val intent = Intent(context, PDFViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("fileName", fileName)
            context.startActivity(intent)
        }
    }


    /**
     * Touching outside the dialog does nothing, but the back key cancels it and finishes the
     * activity, which in turn pauses the download in onDestroy.
     */
    private val mDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage("加载中,请稍候...")
            setCanceledOnTouchOutside(false)
            setCancelable(true)
            setOnCancelListener {
                finish()
            }
        }
    }

    private val rootView: FrameLayout by lazy {
        FrameLayout(this@PDFViewActivity).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        }
    }

    /**
     * The reader view is stopped only if a view with that id is currently in the tree; all
     * children are then removed.
     */
    private fun resetView() {
        rootView.findViewById<FileReaderView>(R.id.documentReaderView)?.stop()
        rootView.removeAllViews()
    }

    override fun getContentView(): Any? {
        return rootView
    }

    override fun hasToolbar(): Boolean {
        return true
    }


    /**
     * Stays 0 until start_download returns an id, and onDestroy pauses whatever value it holds.
     */
    private var taskId: Int = 0
    override fun initView() {
        setToolbar("PDF讲稿", true)

        val url: String
        val fileName: String
        // A deep link takes precedence over extras; a missing parameter becomes "", which then
        // closes the screen.
        if (intent.data != null) {
            url = intent.data?.getQueryParameter("url") ?: ""
            fileName = intent.data?.getQueryParameter("fileName") ?: ""
        } else {
            url = intent.getStringExtra("url") ?: ""
            fileName = intent.getStringExtra("fileName") ?: ""
        }
        if (url.isEmpty()) {
            finish()
            return
        }
        if (!isSupportedDocument(url)) {
            finish()
            return
        }
        val name = if (fileName.isEmpty()) {
            url.split("/").last()
        } else {
            fileName
        }
        // The "!!" throws if external storage is unavailable.
        val saveDir = getExternalFilesDir("pdf")!!
        val saveFileName = "${saveDir.absolutePath}/$name"
        val downLoadFile = File(saveFileName)
        // Rejects names that resolve outside saveDir, e.g. "../x.pdf".
        if (!isInsideDirectory(saveDir, downLoadFile)) {
            finish()
            return
        }
        doAsync {
            if (XDownloadManager.getInstance().isComplete(url, downLoadFile.absolutePath)) {
                loadFile(downLoadFile.absolutePath)
            } else {
                //开始下载
                uiThread {
                    // The listener's callbacks run the dialog, loadFile or finish.
                    taskId = XDownloadManager.getInstance().start_download(
                        url,
                        downLoadFile.absolutePath,
                        object : XDownloadListener() {
                            override fun started(task: BaseDownloadTask) {
                                LogUtils.d("${task.id}开始下载")
                                // Any exception from show is printed and otherwise ignored.
                                try {
                                    if (!mDialog.isShowing) {
                                        mDialog.show()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun downloaded(task: BaseDownloadTask) {
                                loadFile(task.targetFilePath)
                                LogUtils.d("下载完成")
                            }

                            override fun error(task: BaseDownloadTask, e: Throwable) {
                                ToastUtils.showShort("文件加载错误")
                                finish()
                                LogUtils.d("error taskId:${task.id},e:${e.localizedMessage}")
                            }
                        })

                }
            }
        }


    }


    private fun loadFile(path: String) {
        val downloadFile = File(path)
        uiThread {
            // Names that passed isSupportedDocument but don't end in "pdf", such as "a.docx", only
            // produce this toast.
            if (!downloadFile.name.endsWith("pdf")) {
                ToastUtils.showShort("当前浏览方式仅支持PDF查看")
                return@uiThread
            }
            val view = View.inflate(this@PDFViewActivity, R.layout.pdf_tencent_tbs, null)
            val pdfView: PDFView = view.findViewById(R.id.pdfView)
            // swipeHorizontal is set twice, and the later false wins, so pages scroll vertically.
            pdfView.fromFile(downloadFile)
                      .enableSwipe(true)
                      .swipeHorizontal(true)
                      .defaultPage(0)
                      .enableDoubletap(true)
                      .onLoad { _ ->
                          if (mDialog.isShowing) {
                              mDialog.dismiss()
                          }
                      }
                      .onPageError(PageErrorLogger)
                      .enableAnnotationRendering(true)
                      .enableAntialiasing(true)
                      .swipeHorizontal(false)
                      .load()


            rootView.addView(view)
        }

    }

    override fun onDestroy() {
        resetView()
        XDownloadManager.getInstance().pause_single(taskId)
        super.onDestroy()
    }

    private fun isInsideDirectory(dir: File, file: File): Boolean {
        return try {
            // The appended separator stops a sibling such as ".../pdfx/a.pdf" from matching
            // ".../pdf". An exception while resolving the paths yields false.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The suffix test is case-sensitive and applies to the whole url, so "a.PDF" is rejected.
     */
    private fun isSupportedDocument(url: String?): Boolean {
        if (url == null) {
            return false
        }
        return if (url.endsWith("xlsx") ||
            url.endsWith("xls") ||
            url.endsWith("doc") ||
            url.endsWith("docx") ||
            url.endsWith("ppt") ||
            url.endsWith("pptx") ||
            url.endsWith("txt") ||
            url.endsWith("attach") ||
            url.endsWith("pdf")
        ) {
            true
        } else {
            false
        }

    }
}
