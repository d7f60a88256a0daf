/*
 * Opens the video screens through their own static start methods from a bare Activity, then checks
 * rules they keep. State collected on the server beforehand shows on opening, and the first tap
 * then removes it. A missing code closes the course and case screens at once with a toast. Codes
 * the server doesn't know close them after its refusal, while the module preview stays open with
 * its retry view. A play code picks and seeks its element, and switching away from an element that
 * never played posts nothing.
 */
package com.valdevik.kcsz.video

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.adapter.ModuleCatalogAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The rules the video screens rest on: the state the server keeps shown on opening, refused codes, the catalogue's play code. */
class VideoRulesTest : VideoScreens() {
    /**
     * A plain activity built only to launch the screens. It is lazy, so it is built the first time
     * a test starts a screen.
     */
    private val from: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Runs the screen's start method from that activity, then opens the activity of the given type
     * that it started.
     */
    private fun <T : Activity> started(type: Class<T>, start: (Activity) -> Unit): T {
        start(from)
        return opened(from, type)
    }

    @Test
    fun whatTheUserCollectedShowsAsCollectedOnOpening() {
        loggedIn()
        val videos = api<VideoApi>()
        // Module, element and case are collected through the API before any screen opens, so each
        // screen has to read that state from the server.
        ask(videos.moduleCollectAsync(module_code = "M0101"))
        ask(videos.elementCollectAsync(element_code = "E010101"))
        ask(videos.caseCollectAsync(case_code = "C0101"))

        val ready = started(ModuleVideoReadyActivity::class.java) { ModuleVideoReadyActivity.start(it, "M0101", "m0101") }
        waitFor("the module") { ready.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        val video = started(ModuleVideoActivity::class.java) { ModuleVideoActivity.startActivity(it, "M0101", "m0101") }
        waitFor("the element") { video.findViewById<TextView>(R.id.tv_playing_title).text.isNotEmpty() }
        val case = started(CaseVideoActivity::class.java) { CaseVideoActivity.start(it, "C0101", "c0101") }
        waitFor("the case") { case.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        // The preview marks a follow with ic_gz_true, while the two player screens use
        // ic_collect_red.
        assertEquals(listOf(R.mipmap.ic_gz_true, R.mipmap.ic_collect_red, R.mipmap.ic_collect_red),
            listOf(ready, video, case).map { it.findViewById<ImageView>(R.id.img_collect).icon() })

        // so the first tap takes the mark away
        video.findViewById<ImageView>(R.id.img_collect).performClick()
        waitFor("uncollected") { toast() == "取消成功" }
        // E010101 is the catalogue's first element, so the collected mark removed here is list[0].
        assertEquals(0, ask(videos.courseCatalogAsync(module_code = "M0101", page = 1)).list[0].iscollect)
    }

    @Test
    fun missingOrUnknownCodesCloseTheScreenWithAMessage() {
        loggedIn()
        // without a code the screen closes at once (its pages may still ask the server and show its refusal)
        var shown = toasts().size
        // The toast count from before each start limits the checks to new toasts. The course's
        // last new toast is checked, but the case's first one, because its pages may add the
        // server's refusal afterwards.
        val noCourse = started(CourseVideoActivity::class.java) { CourseVideoActivity.start(it, "", "") }
        assertEquals(listOf(true, "视频不存在"), listOf(noCourse.isFinishing, toasts().drop(shown).last()))
        shown = toasts().size
        val noCase = started(CaseVideoActivity::class.java) { CaseVideoActivity.start(it, "", "") }
        assertEquals(listOf(true, "视频不存在"), listOf(noCase.isFinishing, toasts().drop(shown).first()))
        val unknownCourse = started(CourseVideoActivity::class.java) { CourseVideoActivity.start(it, "K999", "") }
        waitFor("the unknown course closed") { unknownCourse.isFinishing && toast() == "课程不存在" }
        val unknownCase = started(CaseVideoActivity::class.java) { CaseVideoActivity.start(it, "C9999", "") }
        waitFor("the unknown case closed") { unknownCase.isFinishing && toast() == "案例不存在" }
        // An unknown module gives a toast and a retry view, but the test checks no closing.
        val unknownModule = started(ModuleVideoReadyActivity::class.java) { ModuleVideoReadyActivity.start(it, "M9999", "") }
        waitFor("the unknown module refused") { toast() == "思政元素不存在" }
        assertTrue(texts(unknownModule).contains("加载失败，点击重试"))
    }

    @Test
    fun aPlayCodePicksThatElementAndAnUnplayedElementPostsNothing() {
        loggedIn()
        val videos = api<VideoApi>()
        // Seeds a stored watch time of 50 seconds for E010102, the element the play code names.
        ask(videos.replayModuleAsync(time = 50, playTime = 50, videocode = "E010102"))

        val video = started(ModuleVideoActivity::class.java) {
            ModuleVideoActivity.startActivityWithPlayCode(it, "M0101", "m0101", "E010102")
        }
        // 50 seconds stored becomes a start position of 50000 milliseconds.
        waitFor("the element of the play code") { video.player().seekOnStart == 50_000L }
        assertEquals("富起来：改革开放的伟大实践", video.findViewById<TextView>(R.id.tv_playing_title).text.toString())

        video.list<ModuleCatalogAdapter>(2).row(0).performClick()
        waitFor("the first element playing") { Engine.urls.lastOrNull() == "http://video.example/media/e010101/index.m3u8" }
        // E010102 was set up but never played before the switch, so its stored time must still be
        // 50.
        assertEquals("50", ask(videos.startPlayAsync(element_code = "E010102")).watchtime)
    }
}
