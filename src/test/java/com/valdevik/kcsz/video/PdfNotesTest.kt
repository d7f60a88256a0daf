package com.valdevik.kcsz.video

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.github.barteksc.pdfviewer.PDFView
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.database.NoDatabaseImpl
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sun.net.httpserver.HttpServer
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BroswerWebviewActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.activity.PDFViewActivity
import com.valdevik.kcsz.main.adapter.CourseListHorAdapter
import com.valdevik.kcsz.main.adapter.PDFAdapter
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder

/**
 * The PDF lecture notes. The lists of a module and of a course open a row in the web viewer; PDFViewActivity,
 * started with its data URI, downloads the file through XDownloadManager (FileDownloader, its service bound here as
 * the host would bind it) from a small HTTP server of this test's own, and hands it to the PDFView stand-in.
 */
class PdfNotesTest : VideoScreens() {
    private val pdf = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
        "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n" +
        "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n" +
        "trailer << /Root 1 0 R >>\n%%EOF\n").toByteArray()
    private lateinit var files: HttpServer

    @Before
    fun serveFilesAndBindTheDownloader() {
        files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        files.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/pdf/p010101.pdf"
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) pdf.size.toLong() else -1)
            if (found && exchange.requestMethod != "HEAD") exchange.responseBody.write(pdf)
            exchange.close()
        }
        files.start()
        // Each test has an Application of its own, while XDownloadManager set FileDownloader up once, with the first
        // one: set it up with this test's, as a host's Application does, its records kept in memory (its default
        // database is SQLite, which Robolectric's native runtime doesn't serve on every platform). Then bind its
        // service as the host binds it.
        val app = RuntimeEnvironment.getApplication()
        FileDownloader.setupOnApplicationOnCreate(app).database(NoDatabaseImpl.createMaker()).commit()
        val type = FileDownloadService.SeparateProcessService::class.java
        val service = Robolectric.buildService(type).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, type), service.onBind(Intent(app, type)))
    }

    @After
    fun unbindAndStopFiles() {
        FileDownloader.getImpl().unBindService()
        files.stop(0)
    }

    private fun viewer(url: String, fileName: String = ""): PDFViewActivity {
        val link = Uri.parse("kcsz://pdf?url=" + URLEncoder.encode(url, "UTF-8") + "&fileName=" + URLEncoder.encode(fileName, "UTF-8"))
        return open(PDFViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PDFViewActivity::class.java).setData(link))
    }

    private fun browsed(from: android.app.Activity): List<String?> {
        val browser = opened(from, BroswerWebviewActivity::class.java)
        val web = browser.all<WebView>().single()
        return listOf(browser.intent.getStringExtra("title"), shadowOf(web).lastLoadedUrl) + texts(browser).take(1)
    }

    @Test
    fun notesListsOpenTheirPdfInTheBrowser() {
        val main = home()
        main.moduleCard().performClick()
        val ready = opened(main, ModuleVideoReadyActivity::class.java)
        ready.findViewById<View>(R.id.bt_to_video).performClick()
        val video = opened(ready, ModuleVideoActivity::class.java)
        video.tab("PDF讲稿")
        video.list<PDFAdapter>().row(0).performClick()
        assertEquals(listOf("道路自信讲稿", "http://docs.example/pdf/p010101.pdf", "道路自信讲稿"), browsed(video))

        main.tab("名师讲堂")
        main.tab("精品课程")
        main.list<CourseListHorAdapter>(2).row(1).performClick()
        val course = opened(main, CourseVideoActivity::class.java)
        course.tab("PDF讲稿")
        course.list<PDFAdapter>().row(0).performClick()
        assertEquals(listOf("唯物史观讲义", "http://docs.example/pdf/d00101.pdf", "唯物史观讲义"), browsed(course))
    }

    /**
     * One test for both downloads: FileDownloader's message station keeps its state in statics, which Robolectric's
     * reset between tests leaves stale, so a second test's download would never report back.
     */
    @Test
    fun viewerDownloadsThePdfAndShowsItOrClosesOnAFailedDownload() {
        val port = files.address.port
        val screen = viewer("http://127.0.0.1:$port/pdf/p010101.pdf")
        waitFor("the PDF shown", 15000) {
            screen.all<PDFView>().isNotEmpty() && (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == false
        }
        assertArrayEquals(pdf, File(screen.getExternalFilesDir("pdf"), "p010101.pdf").readBytes())
        assertTrue(texts(screen).contains("PDF讲稿"))
        assertFalse(screen.isFinishing)

        val missing = viewer("http://127.0.0.1:$port/pdf/missing.pdf")
        waitFor("the failed download", 15000) { missing.isFinishing }
        assertEquals("文件加载错误", toast())
        assertFalse(File(missing.getExternalFilesDir("pdf"), "missing.pdf").exists())
    }

    @Test
    fun viewerClosesOnWhatItCannotShow() {
        val port = files.address.port
        for ((url, name) in listOf("" to "", "http://127.0.0.1:$port/video/a.mp4" to "", "http://127.0.0.1:$port/pdf/p010101.pdf" to "../p010101.pdf")) {
            assertTrue(url + name, viewer(url, name).isFinishing)
        }
    }
}
