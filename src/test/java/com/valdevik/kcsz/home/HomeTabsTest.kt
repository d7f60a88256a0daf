/*
 * Robolectric tests that open MainActivity's home pager tabs through the HomeScreens helpers and
 * check what they load from the stub server. Each test waits for seeded texts, narrows a list
 * through a filter popup, and checks either the shown texts or the extras of the screen that a tap
 * starts. Tests that need other data rebuild the server with serverWith before home(), so that the
 * screens load from the restarted server. Server state, such as followed categories or saved
 * plans, is read back through the app's own HomeApi.
 */
package com.valdevik.kcsz.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.activity.CaseListActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.ImportantActivity
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.activity.MorePartsHistoryActivity
import com.valdevik.kcsz.main.activity.SearchResultActivity
import com.valdevik.kcsz.main.activity.StudyPlanAddActivity
import com.valdevik.kcsz.main.activity.TeacherDetailActivity
import com.valdevik.kcsz.main.activity.TeacherListActivity
import com.valdevik.kcsz.main.activity.TextbookActivity
import com.valdevik.kcsz.main.activity.TextbookDetailActivity
import com.valdevik.kcsz.main.adapter.PartsHistoryAdapter
import com.valdevik.kcsz.main.fragment.HomeHighCourseFragment
import com.valdevik.kcsz.mine.pull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The tabs of the home pager: party history, political elements, teaching cases, famous teachers and courses, a teacher's profile, key topics, textbooks, advanced retrieval, and the rules under them. */
class HomeTabsTest : HomeScreens() {

    /**
     * Checks the party history groups, their more-list screen, and that each course tap starts the
     * video screen with that course's id.
     */
    @Test
    fun partyHistoryShowsGroupsAndTheirMoreList() {
        val main = home()
        val page = homeTab(main, "党史学习教育")
        waitForTexts(page, "党史专题讲座", "学习百年党史，汲取奋进力量。", "百年党史中的伟大精神", "从遵义会议看实事求是",
            "唯物史观十讲", "伟大精神专题")
        tap(page, "从遵义会议看实事求是")
        // started() only takes the intent without building the screen, so only the courseId extra
        // is checked.
        assertEquals("K004", started(main, CourseVideoActivity::class.java).getStringExtra("courseId"))

        tap(page, "更多 >")
        val more = next(main, MorePartsHistoryActivity::class.java)
        waitForTexts(more, "党史专题讲座", "百年党史中的伟大精神", "从遵义会议看实事求是", "唯物史观十讲", "主讲专家：周文清")
        tap(more, "唯物史观十讲")
        assertEquals("K001", started(more, CourseVideoActivity::class.java).getStringExtra("courseId"))

        // a row that showed 党史专题讲座's three courses, rebound to 伟大精神专题's one, keeps no old title
        val list = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter is driven by hand, with no scrolling: one holder is bound to position 1 and
        // then reused for position 2, as recycling would do.
        val adapter = list.adapter as PartsHistoryAdapter
        val row = adapter.createViewHolder(list, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }
        adapter.bindViewHolder(row, 2)
        // The second group has one course, so this title slot is left over from the first binding
        // and must be cleared.
        assertEquals("", row.itemView.findViewById<TextView>(R.id.tv_course_img_title2).text.toString())
    }

    /**
     * Checks that the category filter opens ModuleListActivity on the chosen second subject's tab,
     * and then checks the date-range filter.
     */
    @Test
    fun modulesByCategoryTabAndDateRange() {
        val main = home()
        val page = homeTab(main, "思政元素")
        waitForTexts(page, "从站起来到富起来再到强起来", "更新时间：2025-03-12", "密切联系群众", "关键词：群众路线、为民服务")
        tap(page, "筛选")
        tap(popup(), "理论自信")
        val modules = next(main, ModuleListActivity::class.java)
        assertEquals("kcszys0102", modules.intent.getStringExtra("second_subject"))
        waitForTexts(modules, "中国特色社会主义", "全部", "道路自信", "理论自信")
        // the chosen second subject's tab is open
        val list = pageView(modules, 2)
        waitForTexts(list, "马克思主义中国化的理论成果", "实事求是的思想路线")
        assertFalse(texts(list).contains("从站起来到富起来再到强起来"))

        tap(list, "全部")
        tap(popup(), "2021 - 2022年")
        // The list reloads after the popup closes, so the test waits for a module outside the
        // range to disappear before it checks the label.
        waitFor("the 2021-2022 modules") { !texts(list).contains("实事求是的思想路线") }
        assertShows(list, "2021 - 2022年", "马克思主义中国化的理论成果")
        // a range without modules shows the empty view
        tap(list, "2021 - 2022年")
        tap(popup(), "2023 - 2025年")
        waitForTexts(list, "暂无数据")
    }

    /**
     * The seed gains a 2026 case before home(), and that case must then show on the teaching cases
     * tab.
     */
    @Test
    fun casesByCategoryAndDateAndTheCategoryFollowed() {
        serverWith(::caseOf2026)
        val main = home()
        val page = homeTab(main, "教学案例")
        waitForTexts(page, "新时代的理论创新", "中华优秀传统文化的创造性转化", "全过程人民民主的实践", "法学")
        tap(page, "筛选")
        tap(popup(), "中国哲学")
        val cases = next(main, CaseListActivity::class.java)
        waitForTexts(cases, "哲学", "全部", "马克思主义哲学", "中国哲学")
        // Tabs 全部, 马克思主义哲学 and 中国哲学 put the chosen category at index 2.
        val list = pageView(cases, 2)
        waitForTexts(list, "中华优秀传统文化的创造性转化", "从传统文化看“天下为公”", "关注")
        assertFalse(texts(list).contains("实践是检验真理的唯一标准"))

        tap(list, "全部")
        tap(popup(), "2011 - 2020年")
        waitFor("the 2011-2020 cases") { !texts(list).contains("中华优秀传统文化的创造性转化") }
        assertShows(list, "从传统文化看“天下为公”")

        // One Api instance reads the server's followed list after each toggle.
        val api = RetrofitClient.instance.create(HomeApi::class.java)
        tap(list, "关注")
        waitForTexts(list, "已关注")
        assertEquals("关注成功", toast())
        assertEquals(listOf("kcszal0102"), runBlocking { api.getCaseConcernListAsync().await() }.data!!.map { it.second_typeename })
        tap(list, "已关注")
        waitForTexts(list, "关注")
        assertEquals("取消成功", toast())
        // Once nothing is followed, the reply's data is null, not an empty list.
        assertNull(runBlocking { api.getCaseConcernListAsync().await() }.data)

        // the 全部 tab lists the whole first subject and has no category to follow
        val all = pageView(cases, tab(cases.window.decorView, "全部"))
        waitForTexts(all, "实践是检验真理的唯一标准", "中华优秀传统文化的创造性转化")
        assertEquals(View.GONE, all.findViewById<View>(R.id.tv_follow).visibility)
    }

    /**
     * Checks that one lecture filter narrows both the teacher page (0) and the course page (1),
     * and checks course lists built for a single type.
     */
    @Test
    fun teachersAndCoursesFollowTheLectureFilter() {
        val main = home()
        val page = homeTab(main, "名师讲堂")
        val teachers = pageView(page, 0)
        val courses = pageView(page, 1)
        waitForTexts(teachers, "王建国", "职务名称：教授、博士生导师", "研究领域：马克思主义基本原理", "周文清")
        waitForTexts(courses, "唯物史观十讲", "海外视角下的中国道路")
        // The course list is paged once before filtering, so the filtered checks run on a list
        // that has already loaded more.
        pull(courses.findViewById(R.id.mSmartRefreshLayout), more = true)

        tap(page, "筛选")
        tap(popup(), "国内专家学者")
        waitFor("the filtered teachers") { !texts(teachers).contains("王建国") }
        assertShows(teachers, "周文清")
        waitFor("the filtered courses") { !texts(courses).contains("唯物史观十讲") }
        assertShows(courses, "百年党史中的伟大精神", "从遵义会议看实事求是")

        // a course list made for a course type lists that type's courses
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, HomeHighCourseFragment.newInstance("中共党史", "")).commitNow()
        waitForTexts(host, "百年党史中的伟大精神", "从遵义会议看实事求是")
        assertFalse(texts(host).contains("唯物史观十讲"))

        // the 名师讲堂 list screen has a tab per lecture type
        tap(homeTab(main, "精选"), "名师讲堂")
        val list = next(main, TeacherListActivity::class.java)
        val central = pageView(list, 0)
        waitForTexts(central, "王建国")
        assertFalse(texts(central).contains("李明华"))
    }

    /**
     * Checks a teacher's profile tabs, the course start from it, and the failure view for an id
     * the server does not know.
     */
    @Test
    fun teacherProfileAndCourses() {
        val main = home()
        tap(select(main), "周文清")
        val teacher = next(main, TeacherDetailActivity::class.java)
        assertShows(teacher, "周文清", "研究员")
        val info = pageView(teacher, 0)
        waitForTexts(info, "长期从事党史研究。", "中共党史、党的建设", "主编《党史百问》。", "国家社科基金项目一项。")
        // no awards: its own placeholder
        assertEquals("暂无信息", info.findViewById<android.widget.TextView>(R.id.tv_hjqk).text.toString())

        val courses = pageView(teacher, tab(teacher.window.decorView, "主讲课程"))
        waitForTexts(courses, "百年党史中的伟大精神", "从遵义会议看实事求是")
        assertFalse(texts(courses).contains("唯物史观十讲"))
        tap(courses, "从遵义会议看实事求是")
        assertEquals("K004", started(teacher, CourseVideoActivity::class.java).getStringExtra("courseId"))

        // a teacher the server doesn't know: the profile fails instead of loading on
        TeacherDetailActivity.start(main, "T999", "", "", "")
        waitForTexts(pageView(next(main, TeacherDetailActivity::class.java), 0), "加载失败，点击重试")
    }

    /**
     * Checks that choosing a topic opens ImportantActivity on it, and that the topic can be
     * switched there through the title's popup.
     */
    @Test
    fun keyTopicsListAndTheTopicChosen() {
        val main = home()
        val page = homeTab(main, "重点专题")
        waitForTexts(page, "中国式现代化的鲜明特色", "航天精神与科技自立自强", "中央八项规定精神")
        tap(page, "筛选")
        tap(popup(), "全面从严治党")
        val topic = next(main, ImportantActivity::class.java)
        waitForTexts(topic, "全面从严治党", "党的政治建设是根本性建设", "全面从严治党永远在路上", "中央八项规定精神")
        assertFalse(texts(topic).contains("中国式现代化的鲜明特色"))

        tap(topic, "全面从严治党")
        tap(popup(), "中国式现代化")
        waitForTexts(topic, "中国式现代化", "中国式现代化的鲜明特色", "从站起来到富起来再到强起来", "航天精神与科技自立自强")
        assertFalse(texts(topic).contains("中央八项规定精神"))
        tap(topic, "航天精神与科技自立自强")
        // A topic's item starts the module video screen with its module code.
        assertEquals("M0202", started(topic, ModuleVideoReadyActivity::class.java).getStringExtra("module_code"))
    }

    /**
     * Checks the type filter on textbooks, switching types inside TextbookActivity, and the tabs
     * of one textbook's detail screen.
     */
    @Test
    fun textbooksByTypeAndATextbooksDetails() {
        val main = home()
        val page = homeTab(main, "教材索引")
        waitForTexts(page, "马克思主义基本原理", "首席专家：王建国", "ISBN：978-7-04-000001-1", "高等教育出版社", "西方经济学")
        tap(page, "筛选")
        tap(popup(), "哲学社会科学类")
        val books = next(main, TextbookActivity::class.java)
        waitForTexts(books, "哲学社会科学类", "西方经济学", "首席专家：赵一鸣")
        assertFalse(texts(books).contains("马克思主义基本原理"))

        tap(books, "哲学社会科学类")
        tap(popup(), "马克思主义理论类")
        waitForTexts(books, "马克思主义理论类", "马克思主义基本原理", "中国近现代史纲要")
        assertFalse(texts(books).contains("西方经济学"))

        tap(books, "中国近现代史纲要")
        val book = next(books, TextbookDetailActivity::class.java)
        assertShows(book, "中国近现代史纲要", "首席专家：周文清", "ISBN：978-7-04-000002-8",
            "对应课程：中国近现代史纲要")
        val intro = pageView(book, 0)
        waitForTexts(intro, "讲述中国近现代历史进程。")
        // Word count and publication time share one text view, so the check matches parts of a
        // single text.
        assertTrue(texts(intro).any { it.contains("版面字数：35万字") && it.contains("出版时间：2023-02") })
        waitForTexts(pageView(book, tab(book.window.decorView, "图书目录")), "上编；中编；下编")
        waitForTexts(pageView(book, tab(book.window.decorView, "教材特色")), "史论结合。")
    }

    /**
     * Checks that the 教学案例 form passes its subject and fields to the results screen, and that the
     * keyword and date range narrow the results.
     */
    @Test
    fun advancedRetrievalOfCasesBySubjectAndDateRange() {
        val main = home()
        val form = homeTab(main, "检索中心")
        waitForTexts(form, "中国特色社会主义", "党的建设")
        tap(form, "名师视频")
        waitForTexts(form, "名师视频课程名称", "马克思主义理论", "中共党史", "思想政治教育")
        // Each search type shows its own subject list, and 哲学 appears only under 教学案例.
        assertFalse(texts(form).contains("哲学"))
        tap(form, "教学案例")
        waitForTexts(form, "教学案例标题", "哲学", "经济学")
        tap(form, "哲学")
        tap(form, "时间段")
        // Both pickers open from the first shown 年-月-日 field. After 2001-01-01 fills the start
        // field, only the end field still reads 年-月-日. Months are given 1-based, and pickDate
        // subtracts one for the dialog.
        pickDate(form, "年-月-日", 2001, 1, 1)
        pickDate(form, "年-月-日", 2020, 12, 31)
        form.findViewById<EditText>(R.id.etKey).setText("传统")
        tap(form, "检索")

        val results = next(main, SearchResultActivity::class.java)
        assertEquals("title", results.intent.getStringExtra("fields"))
        assertEquals("哲学", results.intent.getStringExtra("courseType"))
        waitForTexts(results, "检索结果", "从传统文化看“天下为公”")
        // This case also contains 传统 but falls outside 2001–2020, as the 2011–2020 filter in the
        // cases test already showed.
        assertFalse(texts(results).contains("中华优秀传统文化的创造性转化"))
    }

    /**
     * Checks that each empty required field stops the study plan form and the search form with its
     * own toast.
     */
    @Test
    fun emptyFieldsAreRefusedWithTheirOwnMessages() {
        val main = home()
        val plan = openPlans(main)
        waitForTexts(plan, "添加计划")
        tap(plan, "添加计划")
        val add = next(plan, StudyPlanAddActivity::class.java)
        tap(add, "添加")
        assertEquals("请输入标题", toast())
        add.findViewById<EditText>(R.id.et_title).setText("读《共产党宣言》")
        tap(add, "添加")
        assertEquals("请输入内容", toast())
        assertFalse(add.isFinishing)
        // The server holds no plan, so neither refused tap saved anything.
        assertTrue(plans().isEmpty())

        val form = homeTab(main, "检索中心")
        waitForTexts(form, "中国特色社会主义")
        tap(form, "检索")
        assertEquals("请输入检索关键字", toast())
        form.findViewById<EditText>(R.id.etKey).setText("传统")
        tap(form, "时间段")
        pickDate(form, "年-月-日", 2001, 1, 1)
        tap(form, "检索")
        // With only a start date picked, the search is still refused.
        assertEquals("请选择时间", toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Restarts the server with [extra] more modules (dated 2018, so they come last). */
    private fun serverWithMoreModules(extra: Int) = serverWith { seed ->
        val modules = seed.getAsJsonArray("modules")
        val model = modules[0].asJsonObject
        repeat(extra) { i ->
            modules.add(model.deepCopy().apply {
                addProperty("code", "MX%02d".format(i))
                addProperty("name", "补充元素%02d".format(i))
                addProperty("date", "2018-01-%02d".format(i + 1))
                add("elements", JsonArray())
                add("notes", JsonArray())
            })
        }
    }

    /**
     * The extra height lets all 27 rows be laid out, so texts() sees the whole list.
     */
    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    fun moduleListLoadsTheNextPageOnLoadMore() {
        serverWithMoreModules(15)
        val main = home()
        val page = homeTab(main, "思政元素")
        val list = list(page)
        waitForTexts(page, "从站起来到富起来再到强起来", "补充元素07")
        // The first page holds 20 rows: the 12 seeded modules plus 补充元素14 down to 补充元素07, the
        // newest of the extras.
        assertEquals(20, list.adapter!!.itemCount)
        assertFalse(texts(page).contains("补充元素06"))

        page.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        waitForTexts(page, "补充元素06", "补充元素00")
        // The second page adds the remaining 7 (06 to 00), giving 27 = 12 + 15.
        assertEquals(27, list.adapter!!.itemCount)
        page.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        // A third load gets time to finish but brings no rows, so the count stays at 27.
        settle(1500)
        assertEquals(27, list.adapter!!.itemCount)
    }
}
