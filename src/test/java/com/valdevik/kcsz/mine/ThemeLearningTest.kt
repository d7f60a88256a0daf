/*
 * Drives the 专题学习 tab of a logged-in main screen against the test server. A topic card starts
 * ThemeActivity with its code, title and banner extras. The theme's module rows are checked on
 * arrival, after a refresh and after a load-more, and a row starts CourseVideoActivity, whose
 * player address is then read. A second test checks where the other cards lead. A third stops the
 * server, checks that both screens show the retry text, then restarts the server on the same port
 * and taps the error view to load again.
 */
package com.valdevik.kcsz.mine

import android.content.Intent
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.PartysHistoryActivity
import com.valdevik.kcsz.main.activity.ThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** The 专题学习 tab: topic cards open a theme's module list (refresh, load-more); a row opens the course player. */
class ThemeLearningTest : AppTest() {

    /**
     * Each module row's texts in order: title, keywords, update time. They are compared from
     * adapter position 1 on, so the header row is not part of them.
     */
    private val themeRows = listOf(
        listOf("从站起来到富起来再到强起来", "关键词：道路自信、历史逻辑", "更新时间：2025-03-12"),
        listOf("中国式现代化的鲜明特色", "关键词：中国式现代化、共同富裕", "更新时间：2024-11-05"),
        listOf("中华民族伟大复兴的历史进程", "关键词：民族复兴、爱国主义", "更新时间：2025-05-18"))

    @Test
    fun topicCardOpensItsThemeWhoseRowsRefreshLoadMoreAndPlay() {
        loggedIn()
        val main = launch<MainActivity>()
        // Waits for at least 4 items: the header image plus the three topic cards.
        val cards = list(mainTab(main, "专题学习"), 4)
        // Position 0 is the header, so 4 items mean 3 cards.
        assertEquals(3, cards.adapter!!.itemCount - 1) // below the header image: one card per topic
        // Position 1 is the first card after the header.
        row(cards, 1).performClick()
        val theme = next(main, ThemeActivity::class.java)
        assertEquals(mapOf("typeCode" to "theme_xsd", "title" to "新时代伟大变革", "big_img" to "theme_xsd_big.jpg"),
            extras(theme.intent))

        // The theme screen's list has the id mRecyclerView, not the default one. Its 4 items are a
        // header and three rows.
        val rows = list(theme.window.decorView, 4, R.id.mRecyclerView)
        assertEquals(themeRows, shown(rows, 1))
        val refresh = theme.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        pull(refresh)
        assertEquals("after a refresh", themeRows, shown(rows, 1))
        pull(refresh, more = true)
        // Page 2 comes back empty, so a load-more must neither append rows nor drop the three
        // already shown.
        assertEquals("after loading page 2 (empty)", themeRows, shown(rows, 1))

        row(rows, 1).performClick()
        val player = next(theme, CourseVideoActivity::class.java)
        // The row passes only the course id and a cover name. The player's address comes from the
        // course the screen then loads.
        assertEquals(mapOf("courseId" to "M0101", "videoImg" to "m0101"), extras(player.intent))
        assertEquals("http://video.example/e010101/index.m3u8", playerUrl(player))
    }

    /** The party-history card opens its own screen; a banner name already ending in .jpg is passed as it is. */
    @Test
    fun cardsRouteByLinkAndBannerName() {
        loggedIn()
        val main = launch<MainActivity>()
        val cards = list(mainTab(main, "专题学习"), 4)
        // Card 2's banner name already ends in .jpg and must reach the extras unchanged.
        row(cards, 2).performClick()
        assertStarted(main, "ThemeActivity", "typeCode" to "theme_stwm", "title" to "生态文明建设", "big_img" to "theme_stwm_big.jpg")
        row(cards, 3).performClick()
        // With no pairs given, assertStarted expects an empty extras map.
        assertStarted(main, "PartysHistoryActivity")
    }

    /** Offline, the party-history and theme screens show the error view (it stays), whose tap loads again. */
    @Test
    fun offlineShowsTheErrorViewWhoseTapReloads() {
        loggedIn()
        // The port is kept so that the server started again later answers at the address the
        // screens use.
        val port = server.port()
        server.stop()
        val party = launch<PartysHistoryActivity>()
        // This intent carries no title, only the type code and banner name.
        val theme = launch<ThemeActivity>(Intent(RuntimeEnvironment.getApplication(), ThemeActivity::class.java)
            .putExtra("typeCode", "theme_xsd").putExtra("big_img", "theme_xsd_big"))
        // Gives the failed requests time to end and the error views time to appear.
        settle(1000)
        val retry = "加载失败，点击重试"
        assertEquals(listOf(true, true), listOf(party, theme).map { texts(it).contains(retry) })

        server = StubServer.start(port)
        loggedIn()
        // Child 1 of the status manager is the error view, which reloads when tapped.
        party.findViewById<ViewGroup>(R.id.mViewStatusManager).getChildAt(1).performClick() // its error view
        waitFor("the groups") { texts(party).contains("党史专题讲座") }
    }
}
