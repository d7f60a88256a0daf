/*
 * Drives the quick-search screen and the course list the way a user would, checking what each tab
 * and screen shows. quickSearch is the shared entry point: every search test opens
 * FastSearchActivity through it. It also checks the three tab titles and waits until each tab
 * holds its unfiltered list, so later assertions on a tab only see the effect of a search. Search
 * history lives in UserPreferences.history as a JSON array string. Tests seed it or read it back
 * there, and one test reopens the screen to prove a search was kept. The course test goes from the
 * 分类导航 tab through a course type into CourseListActivity, then switches type through the popup in
 * its title.
 */
package com.valdevik.kcsz.home

import android.view.View
import android.widget.EditText
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.CourseListActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.FastSearchActivity
import com.valdevik.kcsz.mine.pull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Quick search from the home search bar and courses by course type from 分类导航. */
class SearchAndCoursesTest : HomeScreens() {

    /** FastSearchActivity opened from the home search bar; returns it with the views of its three tabs. */
    private fun quickSearch(main: MainActivity): Pair<FastSearchActivity, List<View>> {
        // The search bar is found by its hint text. next(...) then takes the FastSearchActivity
        // that this tap started from main, so the tap must come first.
        tap(main, "搜索思政元素、教学案例、名师课程")
        val search = next(main, FastSearchActivity::class.java)
        // The tab order checked here is the order that callers rely on when they index tabs[0],
        // tabs[1] and tabs[2].
        assertEquals(listOf("思政元素", "教学案例", "名师视频"), listOf(0, 1, 2).map { tabTitle(search, it) })
        val tabs = listOf(0, 1, 2).map { pageView(search, it) }
        // before a search each tab lists everything
        waitForTexts(tabs[0], "从站起来到富起来再到强起来", "中华民族伟大复兴的历史进程")
        waitForTexts(tabs[1], "实践是检验真理的唯一标准")
        waitForTexts(tabs[2], "课程思政教学设计")
        // Callers destructure this pair into the activity and its three tab views, and keep
        // polling those same views after a search.
        return search to tabs
    }

    /**
     * Reads one tab's title from the TabLayout. The !! fails the test outright if index is past
     * the last tab.
     */
    private fun tabTitle(search: FastSearchActivity, index: Int) =
        search.findViewById<com.google.android.material.tabs.TabLayout>(R.id.xTabLayout).getTabAt(index)!!.text.toString()

    @Test
    fun quickSearchFillsThreeTabsAndItsHistoryIsShownAndCleared() {
        // Seeds one history entry before the screen opens, so the history block is visible as soon
        // as it shows.
        UserPreferences.history = """["史"]"""
        val (search, tabs) = quickSearch(home())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_history).visibility)
        pull(tabs[0].findViewById(R.id.mSmartRefreshLayout), more = true) // a search after it lists its first page
        // Tapping the history chip fills the search box and runs the search. Each waitForOnly call
        // below pairs texts expected after the search with a text from the unfiltered list that
        // must be gone.
        tap(search.findViewById<View>(R.id.mFlowLayout), "史")
        assertEquals("史", search.findViewById<EditText>(R.id.etSearch).text.toString())
        waitForOnly(tabs[0], listOf("中华民族伟大复兴的历史进程"), listOf("从站起来到富起来再到强起来"))
        waitForOnly(tabs[1], listOf("在《资本论》导读中讲好唯物史观"), listOf("实践是检验真理的唯一标准"))
        waitForOnly(tabs[2], listOf("唯物史观十讲", "百年党史中的伟大精神", "主讲：周文清"), listOf("课程思政教学设计"))

        // Clearing must both hide the block and empty the stored string, not only change the view.
        search.findViewById<View>(R.id.img_clear).performClick()
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_history).visibility)
        assertEquals("", UserPreferences.history)
    }

    @Test
    fun quickSearchWithoutAMatchEmptiesEveryTab() {
        val (search, tabs) = quickSearch(home())
        // A first search that matches proves the tabs do narrow. The empty result of the second
        // search is then a change, not the initial state.
        search.findViewById<EditText>(R.id.etSearch).setText("唯物史观")
        tap(search, "搜索")
        waitForOnly(tabs[1], listOf("在《资本论》导读中讲好唯物史观"), listOf("实践是检验真理的唯一标准"))
        waitForOnly(tabs[2], listOf("唯物史观十讲"), listOf("课程思政教学设计"))

        search.findViewById<EditText>(R.id.etSearch).setText("不存在的内容")
        tap(search, "搜索")
        // Every one of the three tabs must reach zero adapter items. The !! fails if a tab has no
        // adapter.
        tabs.forEach { tab -> waitFor("an empty tab") { list(tab).adapter!!.itemCount == 0 } }
        // The match from the first search must be gone from the case tab too.
        assertFalse(texts(tabs[1]).contains("在《资本论》导读中讲好唯物史观"))
    }

    @Test
    fun aSearchShowsInTheHistoryWhenTheScreenOpensAgain() {
        val main = home()
        val (search, _) = quickSearch(main)
        // With nothing stored yet, the history block starts hidden.
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_history).visibility)
        tap(search, "搜索") // an empty search is not kept
        search.findViewById<EditText>(R.id.etSearch).setText("唯物史观")
        tap(search, "搜索")

        // A second screen opened from the same MainActivity reads the stored history again. Only
        // the non-empty search appears, and only once.
        val (again, tabs) = quickSearch(main)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.layout_history).visibility)
        assertEquals(listOf("唯物史观"), texts(again.findViewById<View>(R.id.mFlowLayout)))
        // Tapping the chip reruns that search on the new screen.
        tap(again.findViewById<View>(R.id.mFlowLayout), "唯物史观")
        waitForOnly(tabs[2], listOf("唯物史观十讲"), listOf("课程思政教学设计"))
    }

    @Test
    fun coursesOfACourseTypeAndAnotherTypeChosenInTheTitle() {
        val main = home()
        // requireView fails the test if the tab's fragment has no view yet.
        val classify = mainTab(main, "分类导航").requireView()
        // Choosing 名师讲堂 fills the right pane with the course types listed next.
        tap(classify, "名师讲堂")
        waitForTexts(classify, "马克思主义理论", "中共党史", "思想政治教育")
        tap(classify, "中共党史")
        val courses = next(main, CourseListActivity::class.java)
        waitForTexts(courses, "中共党史", "百年党史中的伟大精神", "从遵义会议看实事求是", "主讲：周文清")
        assertFalse(texts(courses).contains("唯物史观十讲"))

        // The title shows the current type. Tapping it opens a popup with the other types.
        tap(courses, "中共党史")
        tap(popup(), "马克思主义理论")
        waitForTexts(courses, "马克思主义理论", "唯物史观十讲", "海外视角下的中国道路")
        assertFalse(texts(courses).contains("百年党史中的伟大精神"))
        tap(courses, "海外视角下的中国道路")
        // The tapped course row must pass K005 as the courseId extra.
        assertEquals("K005", started(courses, CourseVideoActivity::class.java).getStringExtra("courseId"))
    }
}
