// Stands in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which isn't served here in a form that
// runs (the served fork needs pdfium's native libraries). A plain renderer stand-in: load() reads the file off the
// main thread and counts its pages (the "/Type /Page" objects, else the largest "/Count" of a page tree) without
// rendering them; then, on the main thread, onLoad gets the page count, or onPageError the default page and the
// reason when the file can't be read or holds no pages. The view shows a blank page and "page / pages".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLoadGeneration;
    private int mPageCount;
    private int mCurrentPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The load settings; swipe, double-tap and annotation ones are kept but change nothing (no rendering). */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private int defaultPage = 0;
        private boolean enableDoubletap = true;
        private boolean annotationRendering = false;
        private boolean antialiasing = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(final Configurator config) {
        final int generation = ++mLoadGeneration;
        mPageCount = 0;
        mPaint.setAntiAlias(config.antialiasing);
        invalidate();
        Thread thread = new Thread(() -> {
            int pages = 0;
            Throwable error = null;
            try {
                pages = countPages(config.file);
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            final int count = pages;
            final Throwable failure = error;
            mMainHandler.post(() -> {
                if (generation != mLoadGeneration) return;
                if (failure != null) {
                    // A file that can't be read or holds no pages is reported here, to onPageError
                    // with the default page, whereas AndroidPdfViewer sends load failures to its
                    // separate onError listener and keeps onPageError for single pages that fail
                    // to render.
                    if (config.onPageErrorListener != null) config.onPageErrorListener.onPageError(config.defaultPage, failure);
                    return;
                }
                mPageCount = count;
                mCurrentPage = Math.max(0, Math.min(config.defaultPage, count - 1));
                invalidate();
                if (config.onLoadCompleteListener != null) config.onLoadCompleteListener.loadComplete(count);
            });
        }, "PDFView-load");
        thread.setDaemon(true);
        thread.start();
    }

    private static int countPages(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF file: " + file.getName());
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        if (pages == 0) throw new IOException("no pages found in " + file.getName());
        return pages;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) return;
        float margin = 16 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setColor(0xFF333333);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText((mCurrentPage + 1) + " / " + mPageCount, getWidth() / 2f, getHeight() - 2 * margin, mPaint);
    }
}
