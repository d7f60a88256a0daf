// Stands in for FileReaderView (com.ycbjie.webviewlib, cn.yc:WebViewLib; a document view on Tencent's TBS reader),
// which no registry serves here. A plain view: the app only stops it (PDFViewActivity) before removing it.
package com.ycbjie.webviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FileReaderView extends FrameLayout {

    public FileReaderView(Context context) {
        super(context);
    }

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes what the reader shows: its content views are dropped. */
    public void stop() {
        removeAllViews();
    }
}
