/*
 * Opens a teaching case from the last of the home cards and checks its introduction texts.
 * Pressing play must hand the case's stream address to Engine. Collecting and uncollecting must
 * flip the icon and the server's verify flag, and the related-cases tab must list rows.
 */
package com.valdevik.kcsz.video

import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.main.adapter.HomeAdapter
import com.valdevik.kcsz.main.adapter.RelevantCaseListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A teaching case from the home 精选 case cards: its introduction, its video, related cases, collecting it. */
class CaseVideoTest : VideoScreens() {
    /**
     * Reads the server's verify flag for case C0104: 1 once collected, 0 once uncollected.
     */
    private fun collected() = ask(api<VideoApi>().caseDetailAsync(case_code = "C0104", page = 1)).verify

    @Test
    fun homeCaseCardPlaysTheCaseToCollect() {
        val main = home()
        val home = main.list<HomeAdapter>()
        // The case cards sit at the end of the home list, so scrolling there binds them before the
        // wait checks their title.
        home.scrollToPosition(home.adapter!!.itemCount - 1)
        waitFor("the case cards") { home.findViewById<TextView>(R.id.tv_hot_title1)?.text?.isNotEmpty() == true }
        // rl_1 is the first case card, whose title the wait above saw filled.
        home.findViewById<android.view.View>(R.id.rl_1).performClick()
        val case = opened(main, CaseVideoActivity::class.java)

        waitFor("the case") { case.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        waitFor("the introduction") { texts(case).contains("理解“第二个结合”的内涵。") }
        assertTrue(texts(case).containsAll(listOf("中华优秀传统文化的创造性转化", "作者：周文清", "关键词：传统文化、两个结合",
            "坚定文化自信。", "以家风家训为例讲授创造性转化。", "专题讲授与课堂研讨。", "课堂汇报。")))
        case.pressPlay()
        // Only the address handed to Engine is checked, not any playback.
        assertEquals("http://video-host.example/jxppt/c0104/index.m3u8", Engine.urls.last())

        val collect = case.findViewById<ImageView>(R.id.img_collect)
        assertEquals(R.mipmap.ic_collect_gray, collect.icon())
        collect.performClick()
        waitFor("collected") { toast() == "收藏成功" }
        // Icon and server flag are checked in one assertion, so a failure shows both values.
        assertEquals(listOf(R.mipmap.ic_collect_red, 1), listOf(collect.icon(), collected()))
        collect.performClick()
        waitFor("uncollected") { toast() == "取消成功" }
        assertEquals(0, collected())

        case.tab("相关案例")
        val related = case.list<RelevantCaseListAdapter>(3)
        assertEquals("从传统文化看“天下为公”", texts(related.row(0)).first())
    }
}
