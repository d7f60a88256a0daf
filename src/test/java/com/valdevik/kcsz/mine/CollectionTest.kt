/*
 * Seeds one collection of each kind through VideoApi before launch, then opens 我的收藏 from the 我的
 * tab. It checks each of the three pager tabs: one row, the texts it shows, and the player and
 * extras a click starts. A second test runs signed out and checks which screen each 我的 entry
 * starts.
 */
package com.valdevik.kcsz.mine

import android.view.View
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.CollectionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** My collections: 我的 → 我的收藏: the elements, cases and teacher videos collected, each opening its player. */
class CollectionTest : AppTest() {

    @Test
    fun collectedItemsAreListedAndOpenTheirPlayers() {
        loggedIn()
        val video = RetrofitClient.instance.create(VideoApi::class.java)
        runBlocking {
            // The three calls put one item in each tab: an element, a case and a teacher course.
            // They run before MainActivity launches, so the first load includes them.
            video.elementCollectAsync(element_code = "E010101").await()
            video.caseCollectAsync(case_code = "C0101").await()
            video.addCCollectAsync(courseid = "K001").await()
        }
        val main = launch<MainActivity>()
        mainTab(main, "我的").findViewById<View>(R.id.tv_collection).performClick()
        val collection = next(main, CollectionActivity::class.java)

        val elements = list(pagerTab(collection, 0))
        assertEquals(listOf(listOf("站起来：新中国的成立", "发布日期：2025-03-12")), shown(elements))
        row(elements, 0).performClick()
        // The element row opens the module player on module M0101, using the element as both the
        // image key and the play code.
        assertStarted(collection, "ModuleVideoActivity", "module_code" to "M0101", "videoImg" to "E010101", "playCode" to "E010101")

        val cases = list(pagerTab(collection, 1))
        assertEquals(listOf(listOf("在《资本论》导读中讲好唯物史观", "哲学")), shown(cases))
        row(cases, 0).performClick()
        // The case player gets the case id and the image key c0101.
        assertStarted(collection, "CaseVideoActivity", "caseId" to "C0101", "videoImg" to "c0101")

        val courses = list(pagerTab(collection, 2))
        // Only the first two texts of the course row are checked.
        assertEquals(listOf("唯物史观十讲", "主讲：王建国"), shown(courses)[0].take(2))
        row(courses, 0).performClick()
        assertStarted(collection, "CourseVideoActivity", "courseId" to "K001", "videoImg" to "k001")
    }

    /** Logged out, 我的收藏, 我的关注 and 设置 lead to the login screen, 关于我们 opens as it is, and the header stays 未登录. */
    @Test
    fun loggedOutEntriesLeadToLogin() {
        // Signs out through the flag alone, before launch.
        UserPreferences.isLoggedIn = false
        val main = launch<MainActivity>()
        val mine = mainTab(main, "我的")
        assertTrue(texts(mine).contains("未登录"))
        // Each click is followed at once by reading what it started, so opened keeps the order of
        // the ids.
        val opened = listOf(R.id.tv_collection, R.id.tv_follow, R.id.tv_setting, R.id.tv_about_us).map {
            mine.findViewById<View>(it).performClick()
            started(main).first
        }
        assertEquals(listOf("LoginActivity", "LoginActivity", "LoginActivity", "AboutActivity"), opened)
    }
}
