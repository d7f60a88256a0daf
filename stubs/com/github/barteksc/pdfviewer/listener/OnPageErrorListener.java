// Stands in for AndroidPdfViewer's OnPageErrorListener (com.github.barteksc.pdfviewer), which isn't served here in
// a form that runs (the served fork needs pdfium's native libraries): told a page that could not be had, and why.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
