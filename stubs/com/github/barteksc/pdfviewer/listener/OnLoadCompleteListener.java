// Stands in for AndroidPdfViewer's OnLoadCompleteListener (com.github.barteksc.pdfviewer), which isn't served
// here in a form that runs (the served fork needs pdfium's native libraries): told the page count once loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
