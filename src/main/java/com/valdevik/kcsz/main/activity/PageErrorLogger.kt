/*
 * PDFView page-error listener that prints the throwable's stack trace when one exists.
 */
package com.valdevik.kcsz.main.activity

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

internal object PageErrorLogger : OnPageErrorListener {
    override fun onPageError(page: Int, t: Throwable?) {
        t?.printStackTrace()
    }
}
