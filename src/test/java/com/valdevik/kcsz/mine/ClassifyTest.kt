/*
 * Checks the 分类导航 tab of MainActivity: the left list of five sections, and the right grid that
 * each selection fills. Each pane is checked both as text rows and by the screen and extras a
 * tapped row starts. The first test walks the sections in order and collects each started screen's
 * name and extras, comparing them all at the end. The second test checks that section header rows
 * start nothing.
 */
package com.valdevik.kcsz.mine

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.widget.RatioImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The 分类导航 tab: five sections on the left, each filling the right pane with rows that open their screens. */
class ClassifyTest : AppTest() {

    @Test
    fun eachSectionListsItsCategoriesAndOpensTheirScreen() {
        loggedIn()
        val main = launch<MainActivity>()
        val tab = mainTab(main, "分类导航")
        val left = list(tab, 5, R.id.mLeftRv)
        val banner = tab.findViewById<RatioImageView>(R.id.img)
        assertEquals(listOf("思政元素", "教学案例", "重点专题", "教材索引", "名师讲堂"), rows(left).flatten())

        // 思政元素: subjects as headers over their second subjects; a subject opens its module list on that subject's tab
        var right = list(tab, 7, R.id.mRightRv)
        assertEquals(listOf("中国特色社会主义", "道路自信", "理论自信", "伟大复兴中国梦", "民族复兴", "人民幸福", "党的建设"),
            rows(right).flatten())
        // Row 1 is 道路自信, under the header 中国特色社会主义, so the extras carry both codes and the
        // parent's title.
        row(right, 1).performClick()
        val modules = next(main, ModuleListActivity::class.java)
        assertEquals(mapOf("title" to "中国特色社会主义", "first_subject" to "kcszys01", "second_subject" to "kcszys0101"),
            extras(modules.intent))
        val pager = modules.findViewById<ViewPager>(R.id.mViewPager)
        // The module screen builds 3 subject tabs and must select the tapped one, not the first.
        waitFor("the subject tabs") { pager.adapter!!.count == 3 }
        assertEquals("道路自信", pager.adapter!!.getPageTitle(pager.currentItem))

        // the other four: the banner follows the section, and the first category opens its screen
        val sections = listOf(
            Triple(R.mipmap.banner_jxal, listOf("哲学", "马克思主义哲学", "中国哲学", "经济学"), 1),
            Triple(R.mipmap.banner_zdzt, listOf("中国式现代化", "全面从严治党"), 0),
            Triple(R.mipmap.banner_jcsy, listOf("马克思主义理论类", "哲学社会科学类"), 0),
            Triple(R.mipmap.banner_msjt, listOf("马克思主义理论", "中共党史", "思想政治教育"), 0))
        // Each Triple holds the expected banner image, the first rows expected, and the row to
        // tap, for left rows 1 to 4. For 教学案例 the tap index is 1 because row 0, 哲学, is a header.
        val opened = sections.mapIndexed { i, (image, shown, tap) ->
            row(left, i + 1).performClick()
            settle()
            right = tab.findViewById(R.id.mRightRv)
            // createdFromResId tells which drawable resource the banner image was loaded from.
            assertEquals(image, shadowOf(banner.drawable).createdFromResId)
            // Only the leading rows are compared, so longer lists still pass.
            assertEquals(shown, rows(right).flatten().take(shown.size))
            row(right, tap).performClick()
            // Each pair of activity name and extras from started becomes one entry of opened, in
            // section order.
            started(main)
        }
        assertEquals(listOf(
            "CaseListActivity" to mapOf("title" to "哲学", "first_subject" to "kcszal01", "second_subject" to "kcszal0101"),
            "ImportantActivity" to mapOf("title" to "中国式现代化", "specialtype" to "zdzt01"),
            "TextbookActivity" to mapOf("title" to "马克思主义理论类", "textbook_type" to "jc01"),
            "CourseListActivity" to mapOf("title" to "马克思主义理论", "course_type" to "马克思主义理论")), opened)
    }

    /** Section headers in both grids are labels: tapping one opens nothing. */
    @Test
    fun sectionHeadersOpenNothing() {
        loggedIn()
        val main = launch<MainActivity>()
        val tab = mainTab(main, "分类导航")
        val left = list(tab, 5, R.id.mLeftRv)
        // Row 0 of 思政元素 is a header. It is clicked before switching sections, so any start it
        // caused would still be queued when nextStartedActivity is read at the end.
        row(list(tab, 7, R.id.mRightRv), 0).performClick()
        row(left, 1).performClick()
        settle()
        val cases = tab.findViewById<RecyclerView>(R.id.mRightRv)
        assertTrue(rows(cases).flatten().contains("哲学"))
        row(cases, 0).performClick()
        settle()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
