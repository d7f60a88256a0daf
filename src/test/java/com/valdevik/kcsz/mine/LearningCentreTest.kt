/*
 * Checks the 学习中心 tab of MainActivity: three charts built from the server's watch records, and two
 * history lists that reopen the players. watch records views by calling the same VideoApi
 * endpoints the players call, either before launch or between refreshes. chart and series turn an
 * AAChartView's model into plain strings, so whole series can be compared at once. The second test
 * covers the empty state, pull-to-refresh after new records, and the error view once the server
 * stops.
 */
package com.valdevik.kcsz.mine

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartModel
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.YearMonth

/** The 学习中心 tab: charts computed from the server's watch records, and the two history lists reopening the players. */
class LearningCentreTest : AppTest() {
    /**
     * lazy creates the API on first use, after the test has logged in.
     */
    private val video by lazy { RetrofitClient.instance.create(VideoApi::class.java) }

    /** Plays an element or a case as the players do (the server records the view). */
    private fun watch(element: String? = null, case: String? = null) = runBlocking {
        // Either argument may be null. With both set, the element is played before the case, each
        // call waiting for its reply.
        element?.let { video.startPlayAsync(element_code = it).await() }
        case?.let { video.casePlayAsync(case_code = it).await() }
    }

    /**
     * The model is null until the tab has handed one to the view, and the tests treat that as no
     * chart drawn.
     */
    private fun chart(tab: View, id: Int): AAChartModel? = tab.findViewById<AAChartView>(id).chartModel

    /** A chart's series: name → its points (numbers, or "label=number" for slices). */
    private fun series(model: AAChartModel) = model.series!!.associate { s ->
        s.name to s.data!!.map { if (it is Array<*>) "${it[0]}=${it[1]}" else it.toString() } }

    @Test
    fun chartsShowTheRecordsAndTheHistoryReopensThePlayers() {
        loggedIn()
        watch(element = "E010101")
        watch(element = "E020101", case = "C0101")
        val main = launch<MainActivity>()
        val tab = mainTab(main, "学习中心")
        // The case pie is used as the signal that the charts are drawn; the other charts are then
        // read with !!.
        waitFor("the charts") { chart(tab, R.id.casePieChart) != null }

        val line = chart(tab, R.id.lineChart2)!!
        val now = YearMonth.now()
        // The categories run oldest first, from 9 months before the current month down to the
        // current month, as YearMonth strings.
        assertEquals((9 downTo 0).map { now.minusMonths(it.toLong()).toString() }, line.categories!!.toList())
        // All the records were made this month, so only the last point is non-zero: 2 element
        // plays and 1 case play.
        assertEquals(mapOf("思政元素" to List(9) { "0" } + "2", "教学案例" to List(9) { "0" } + "1"), series(line))
        val topics = series(chart(tab, R.id.pieChart)!!).getValue("已浏览数量")
        // All 12 topic slices are present, including empty ones. The first two each count one
        // element play.
        assertEquals(12, topics.size)
        assertEquals(listOf("中国特色社会主义=1", "伟大复兴中国梦=1", "社会主义现代化强国建设=0"), topics.take(3))
        assertEquals(listOf("党的建设=0", "马克思主义思想和工作方法=0"), topics.takeLast(2))
        val disciplines = series(chart(tab, R.id.casePieChart)!!).getValue("已浏览数量")
        // C0101 counts toward 哲学, and the other 12 disciplines follow with 0 in a fixed order.
        assertEquals(listOf("哲学=1") + listOf("经济学", "法学", "教育学", "文学", "历史学", "理学", "工学", "农学", "医学",
            "军事学", "管理学", "艺术学").map { "$it=0" }, disciplines)

        // history: the elements (newest first) reopen the element player at that element
        val elements = list(pagerTab(tab, 0), 2)
        assertEquals(listOf("中华民族伟大复兴的历史进程", "课程内容：近代以来的救亡图存"), shown(elements)[0].take(2))
        assertEquals(listOf("从站起来到富起来再到强起来", "课程内容：站起来：新中国的成立"), shown(elements)[1].take(2))
        // The click goes to the row's layout child, not to the row view itself.
        row(elements, 0).findViewById<View>(R.id.layout).performClick()
        val player = next(main, ModuleVideoActivity::class.java)
        // Here videoImg carries the module code, and playCode is the element that was tapped.
        assertEquals(mapOf("module_code" to "M0201", "videoImg" to "M0201", "playCode" to "E020101"), extras(player.intent))
        assertEquals("http://video.example/media/e020101/index.m3u8", playerUrl(player))

        val cases = list(pagerTab(tab, 1))
        assertEquals(listOf("在《资本论》导读中讲好唯物史观", "课程内容：在《资本论》导读中讲好唯物史观"), shown(cases)[0].take(2))
        row(cases, 0).findViewById<View>(R.id.layout).performClick()
        assertStarted(main, "CaseVideoActivity", "caseId" to "C0101", "videoImg" to "C0101")
    }

    /**
     * Nothing watched: the empty view and no chart. Pull-to-refresh after watching draws the charts and fills the
     * history, and reloads a history already shown; with no server, the error view.
     */
    @Test
    fun emptyRefreshedAndFailedStates() {
        loggedIn()
        val main = launch<MainActivity>()
        val tab = mainTab(main, "学习中心")
        waitFor("the empty view") { texts(tab).contains("暂无数据") }
        assertNull(chart(tab, R.id.lineChart2))

        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        // A record added after the first load only shows once the list is pulled to refresh.
        watch(element = "E110101")
        pull(refresh)
        assertTrue(series(chart(tab, R.id.pieChart)!!).getValue("已浏览数量").contains("党的建设=1"))
        assertFalse(texts(tab).contains("暂无数据"))
        val elements = list(pagerTab(tab, 0))
        assertEquals(listOf("党的政治建设是根本性建设"), shown(elements).map { it.first() })

        watch(element = "E010101")
        pull(refresh)
        // The same adapter must grow to 2 items, newest first, which shows the refresh reloaded
        // the history already shown.
        waitFor("the history reloaded") { elements.adapter!!.itemCount == 2 }
        assertEquals(listOf("从站起来到富起来再到强起来", "党的政治建设是根本性建设"), shown(elements).map { it.first() })

        // Stopping the server makes the next pull fail, which is what brings up the error view.
        server.stop()
        pull(refresh)
        waitFor("the error view") { texts(tab).contains("加载失败，点击重试") }
    }
}
