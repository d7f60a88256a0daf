/*
 * Exercises the 精选 page of MainActivity and the screens its banner, topic images, shortcuts,
 * module rows, teacher strip and case cards start. Most checks are on the Intent each tap starts
 * and its extras. tapBanner reaches into the banner's inner ViewPager so that a chosen page is
 * clicked, whatever the autoplay is doing. writePlan drives StudyPlanAddActivity and feeds its
 * result back by hand, because Robolectric does not deliver activity results between activities by
 * itself. Several tests change server state first, either by editing the seed through serverWith
 * or by calling VideoApi, and one stops and restarts the StubServer on the same port.
 */
package com.valdevik.kcsz.home

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.main.activity.ClassicListActivity
import com.valdevik.kcsz.main.activity.DataRetrievalActivity
import com.valdevik.kcsz.main.activity.HomeClassicActivity
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.activity.MyCourseActivity
import com.valdevik.kcsz.main.activity.PartysHistoryActivity
import com.valdevik.kcsz.main.activity.StudyPlanActivity
import com.valdevik.kcsz.main.activity.StudyPlanAddActivity
import com.valdevik.kcsz.main.activity.TeacherDetailActivity
import com.valdevik.kcsz.main.activity.TeacherListActivity
import com.valdevik.kcsz.main.activity.ThemeActivity
import com.valdevik.kcsz.main.activity.WebUrlActivity
import com.valdevik.kcsz.mine.pull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The 精选 page, its banner's web page, and the screens its shortcuts lead to: 精准分类, the study-plan calendar, my courses. */
class SelectPageTest : HomeScreens() {

    /** Swipes the banner of the 精选 page to page [index] and taps it. */
    private fun tapBanner(main: MainActivity, index: Int) {
        // The banner widget's first child is taken as its ViewPager; the cast fails the test if it
        // is anything else.
        val pager = select(main).findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        // Passing false jumps to the page without a smooth scroll, so there is no animation to
        // wait for.
        pager.setCurrentItem(index, false)
        // lays the pages out now, before the banner's own 3 s turn can move on
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(pager.height, View.MeasureSpec.EXACTLY))
        pager.layout(pager.left, pager.top, pager.right, pager.bottom)
        // After layout, the current page is the child whose left edge equals the pager's scroll
        // offset. single() fails the test if no child, or more than one, sits there.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        // The click goes to the page's banner_image view, and that click is what starts the
        // screens checked after each tapBanner call.
        page.findViewById<View>(R.id.banner_image).performClick()
    }

    @Test
    fun selectPageShowsItsRowsAndItsBannersTopicsShortcutsAndCardsOpenTheirScreens() {
        val main = home()
        val page = select(main)
        val shown = texts(page)
        // The banner holds 4 pages, which covers the indexes 0 to 3 that the tests pass to
        // tapBanner.
        assertEquals(4, ((page.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager).adapter!!.count)
        assertShows(page, "中国特色社会主义", "伟大复兴中国梦", "党的建设",
            "从站起来到富起来再到强起来", "关键词：道路自信、历史逻辑", "健康中国建设",
            "王建国", "教授、博士生导师", "李明华", "哲学", "经济学", "法学",
            "中华优秀传统文化的创造性转化", "发布日期：2025-09-26", "实践是检验真理的唯一标准")
        // the teacher strip follows the three module rows
        assertTrue(shown.indexOf("党的建设") < shown.indexOf("王建国"))

        // Banner pages 0, 1 and 3 start app screens; page 2 opens a web link and is covered in
        // bannerOpensItsLinkInAWebPage.
        tapBanner(main, 0)
        assertEquals("theme_xsd", started(main, ThemeActivity::class.java).getStringExtra("typeCode"))
        tapBanner(main, 1)
        started(main, PartysHistoryActivity::class.java)
        tapBanner(main, 3)
        started(main, ClassicListActivity::class.java).let {
            // The last banner page starts the classic list with an empty typeCode paired with the
            // title 全部.
            assertEquals("", it.getStringExtra("typeCode"))
            assertEquals("全部", it.getStringExtra("title"))
        }
        // The topic images have no text to tap, so theme_2 and theme_3 are found by id.
        page.findViewById<View>(R.id.theme_2).performClick()
        started(main, ThemeActivity::class.java).let {
            assertEquals("theme_stwm", it.getStringExtra("typeCode"))
            assertEquals("生态文明建设", it.getStringExtra("title"))
            assertEquals("theme_stwm_big", it.getStringExtra("big_img"))
        }
        page.findViewById<View>(R.id.theme_3).performClick()
        started(main, PartysHistoryActivity::class.java)
        // Each shortcut is tapped by its label and its screen is checked right away, so each
        // started screen is matched to its own label.
        mapOf("名师讲堂" to TeacherListActivity::class.java, "精准分类" to HomeClassicActivity::class.java,
            "资料检索" to DataRetrievalActivity::class.java, "学习计划" to StudyPlanActivity::class.java,
            "我的课堂" to MyCourseActivity::class.java).forEach { (shortcut, screen) ->
            tap(page, shortcut)
            started(main, screen)
        }
        tap(page, "中国式现代化的鲜明特色")
        // The module row passes its code M0102 to the ready screen.
        assertEquals("M0102", started(main, ModuleVideoReadyActivity::class.java).getStringExtra("module_code"))
        // 更多 > on the first module row opens the module list for that row's subject, kcszys01,
        // with the subject's name as the title.
        tap(page, "更多 >")
        started(main, ModuleListActivity::class.java).let {
            assertEquals("kcszys01", it.getStringExtra("first_subject"))
            assertEquals("中国特色社会主义", it.getStringExtra("title"))
        }
        tap(page, "李明华")
        assertEquals("T002", started(main, TeacherDetailActivity::class.java).getStringExtra("speakerCode"))
        // The more-teachers control has no label to tap, so it is clicked by id.
        page.findViewById<View>(R.id.ll_more_teacher).performClick()
        started(main, TeacherListActivity::class.java)
        tap(page, "在《资本论》导读中讲好唯物史观")
        assertEquals("C0101", started(main, CaseVideoActivity::class.java).getStringExtra("caseId"))

        // a case type chip brings that type's hot cases
        tap(page, "经济学")
        // The chip must bring in that type's cases and drop the card that was shown before it.
        waitForOnly(page, listOf("数字经济中的共同富裕", "用数据讲述脱贫攻坚", "乡村振兴中的合作经济"),
            listOf("中华优秀传统文化的创造性转化"))
    }

    @Test
    fun twoModuleRowsAndACaseOf2026AreShown() {
        // Every module under first subject kcszys11 is moved to kcszys02 / kcszys0202, and
        // caseOf2026 edits the same seed, all before the app starts.
        serverWith { seed ->
            seed.getAsJsonArray("modules").map { it.asJsonObject }.filter { it["first"].asString == "kcszys11" }
                .forEach { it.addProperty("first", "kcszys02"); it.addProperty("second", "kcszys0202") }
            caseOf2026(seed)
        }
        val page = select(home())
        assertShows(page, "中国特色社会主义", "伟大复兴中国梦", "王建国", "新时代的理论创新", "发布日期：2026-01-10")
        // No modules are left under the subject titled 党的建设, so its row must not be built.
        assertFalse(texts(page).contains("党的建设"))
    }

    @Test
    fun bannerOpensItsLinkInAWebPage() {
        val main = home()
        // Banner page 2 carries a link rather than a screen name.
        tapBanner(main, 2)
        val web = next(main, WebUrlActivity::class.java)
        val webView = web.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        assertEquals("http://www.site.example/guide.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // the toolbar's back replaces the page's own
        assertEquals(View.GONE, web.findViewById<View>(R.id.back).visibility)
    }

    @Test
    fun selectPageShowsAnErrorWithoutServerAndReloadsOnTap() {
        // Login is set before the server stops, so only the page's data load fails.
        loggedIn()
        // The port is kept so the restarted server answers at the address the app already uses.
        val port = server.port()
        server.stop()
        val main = launch<MainActivity>()
        val page = select(main)
        waitForTexts(page, "加载失败，点击重试")

        // the server is back (afresh, so the user logs in again)
        server = StubServer.start(port)
        loggedIn()
        // Tapping the error text retries the load on the same page view.
        tap(page, "加载失败，点击重试")
        waitForTexts(page, "从站起来到富起来再到强起来", "王建国", "在《资本论》导读中讲好唯物史观")
    }

    @Test
    fun preciseClassificationListsSubjectsAndTheirModules() {
        val main = home()
        tap(select(main), "精准分类")
        val subjects = next(main, HomeClassicActivity::class.java)
        waitForTexts(subjects, "全部科目", "中国特色社会主义", "伟大复兴中国梦", "党的建设")
        // 中国特色社会主义: 4 modules, 6 element videos of 2490 s in all, 2 PDFs
        assertShows(row(subjects.window.decorView, "中国特色社会主义"), "4", "6", "2", "(42分钟)")
        // a pull-to-refresh shows the same subjects once, and ends
        val count = list(subjects.window.decorView).adapter!!.itemCount
        val refresh = subjects.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        pull(refresh)
        assertEquals(count, list(subjects.window.decorView).adapter!!.itemCount)
        // RefreshState.None shows that the refresh finished and did not stay spinning.
        assertEquals(RefreshState.None, refresh.state)

        tap(subjects, "中国特色社会主义")
        // The module list is the screen started from the subject screen, not from main.
        val modules = next(subjects, ClassicListActivity::class.java)
        waitForTexts(modules, "从站起来到富起来再到强起来", "中国式现代化的鲜明特色", "马克思主义中国化的理论成果",
            "实事求是的思想路线", "关键词：实事求是、思想路线")
        // A module that the 精选 page shows, but that is not under this subject, must be absent.
        assertFalse(texts(modules).contains("健康中国建设"))
        tap(modules, "实事求是的思想路线")
        assertEquals("M0104", started(modules, ModuleVideoActivity::class.java).getStringExtra("module_code"))
    }

    /**
     * Fills the add/edit screen that [plan] opened and hands its answer back to [plan]; returns the
     * title the screen showed first.
     */
    private fun writePlan(plan: StudyPlanActivity, button: String, title: String, content: String): String {
        // The edit screen is the one plan started last. Its title field is read before it is
        // overwritten, so editing reports the old title.
        val edit = next(plan, StudyPlanAddActivity::class.java)
        val before = edit.findViewById<EditText>(R.id.et_title).text.toString()
        edit.findViewById<EditText>(R.id.et_title).setText(title)
        edit.findViewById<EditText>(R.id.et_content).setText(content)
        tap(edit, button)
        // Waits for finish. After that, the shadow holds whatever result code and Intent the
        // button set.
        waitFor("the plan screen to close") { edit.isFinishing }
        // The result is handed to plan by hand, with the request Intent, so that plan's result
        // handling runs as it would on a device.
        shadowOf(plan).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        // settle runs before returning, so callers assert on the screen after the result is
        // handled.
        settle()
        return before
    }

    @Test
    fun studyPlanIsAddedEditedAndDeletedOnTheServer() {
        val main = home()
        val plan = openPlans(main)
        waitForTexts(plan, "当日暂无学习计划", "添加计划")

        tap(plan, "添加计划")
        // A new plan's form starts without a title, so the returned value is ignored here.
        writePlan(plan, "添加", "读《共产党宣言》", "第一章 资产者和无产者")
        assertShows(plan, "读《共产党宣言》", "第一章 资产者和无产者", "删除计划")
        assertFalse(texts(plan).contains("当日暂无学习计划"))

        // A second StudyPlanActivity loads afresh, which proves the added plan was stored and not
        // only shown.
        val reopened = openPlans(main)
        waitForTexts(reopened, "读《共产党宣言》")
        tap(reopened, "读《共产党宣言》")
        // When editing, the form first shows the plan's current title, which writePlan returns.
        assertEquals("读《共产党宣言》", writePlan(reopened, "修改", "精读《共产党宣言》", "第二章 无产者和共产党人"))
        assertShows(reopened, "精读《共产党宣言》", "第二章 无产者和共产党人")
        // plans() must hold only the edited title, so the edit replaced the plan rather than
        // adding one.
        assertEquals(listOf("精读《共产党宣言》"), plans().map { it.title })

        tap(reopened, "删除计划")
        waitForTexts(reopened, "当日暂无学习计划")
        // The plan must be gone from plans() as well as from the screen.
        assertTrue(plans().isEmpty())
        // Opening the plans again confirms the delete survives a reload.
        waitForTexts(openPlans(main), "当日暂无学习计划")
    }

    @Test
    fun myCoursesListLearningCompletedAndCollectedCourses() {
        loggedIn()
        // The calls go straight to the API under the logged-in session, before MainActivity
        // starts, so the first load already sees their records.
        val video = RetrofitClient.instance.create(VideoApi::class.java)
        runBlocking {
            // M0101: one of its two elements watched through; M0201: both
            video.replayModuleAsync(time = 420, playTime = 420, videocode = "E010101").await()
            video.replayModuleAsync(time = 450, playTime = 450, videocode = "E020101").await()
            video.replayModuleAsync(time = 470, playTime = 470, videocode = "E020102").await()
            // Collecting course K001 is what fills the collected-courses tab.
            video.addCCollectAsync(courseid = "K001").await()
        }
        val main = home()
        tap(select(main), "我的课堂")
        val mine = next(main, MyCourseActivity::class.java)
        // Page 0 lists modules still in progress and page 1 lists completed ones. A partly watched
        // module must appear only in the first, and a fully watched one only in the second.
        val learning = pageView(mine, 0)
        val completed = pageView(mine, 1)
        waitForTexts(learning, "从站起来到富起来再到强起来")
        waitForTexts(completed, "中华民族伟大复兴的历史进程")
        assertFalse(texts(learning).contains("中华民族伟大复兴的历史进程"))
        assertFalse(texts(completed).contains("从站起来到富起来再到强起来"))

        // The collected tab is found by its title rather than by a fixed index.
        val collected = pageView(mine, tab(mine.window.decorView, "我收藏的课程"))
        waitForTexts(collected, "唯物史观十讲", "主讲：王建国")
        assertFalse(texts(collected).contains("课程思政教学设计"))
    }
}
