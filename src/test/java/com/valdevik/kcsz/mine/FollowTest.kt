/*
 * Covers 我的关注. Tab 0 holds followed modules. Tab 1 holds followed case categories, where the
 * header shows the current category and a follow button, a popup switches categories, and the
 * button unfollows. follows() opens the screen from MainActivity, so calling it again gives a
 * freshly loaded screen. Follows are created through VideoApi and HomeApi before launch, and the
 * final state is also read back from the server with getCaseConcernListAsync.
 */
package com.valdevik.kcsz.mine

import android.view.View
import android.view.ViewGroup
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.MyFollowActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My follows: 我的 → 我的关注: followed modules, and followed case categories that can be switched and unfollowed, for good. */
class FollowTest : AppTest() {
    /**
     * lazy creates the API on first use, from RetrofitClient.instance as it stands at that point.
     */
    private val home by lazy { RetrofitClient.instance.create(HomeApi::class.java) }

    private fun follows(): MyFollowActivity {
        val main = launch<MainActivity>()
        mainTab(main, "我的").findViewById<View>(R.id.tv_follow).performClick()
        return next(main, MyFollowActivity::class.java)
    }

    /** The case tab's category, its button, and its cases' titles. */
    private fun caseTab(page: View): List<String> {
        // single() fails the test if the category or button view shows anything other than exactly
        // one text. Each case contributes only the first text of its row.
        val cases = list(page)
        return listOf(texts(page.findViewById<View>(R.id.tv_date_filte)).single(),
            texts(page.findViewById<View>(R.id.tv_follow)).single()) +
            shown(cases).map { it.first() }
    }

    @Test
    fun followedModulesAndCaseCategoriesUnfollowForGood() {
        loggedIn()
        runBlocking {
            RetrofitClient.instance.create(VideoApi::class.java).moduleCollectAsync(module_code = "M0101").await()
            // The two categories are followed in this order, and the later one, kcszal0201, is the
            // one expected first on screen.
            home.caseFollowAsync(second_typeename = "kcszal0101").await()
            home.caseFollowAsync(second_typeename = "kcszal0201").await()
        }
        val follows = follows()
        val modules = list(pagerTab(follows, 0))
        assertEquals(listOf("从站起来到富起来再到强起来"), shown(modules).map { it.first() })
        row(modules, 0).performClick()
        assertStarted(follows, "ModuleVideoReadyActivity", "module_code" to "M0101", "videoImg" to "m0101")

        // newest category first; the filter popup switches to the other one
        val cases = pagerTab(follows, 1)
        // The follow button only turns visible once the tab has its data, so it serves as the
        // ready signal.
        waitFor("the followed cases") { cases.findViewById<View>(R.id.tv_follow).visibility == View.VISIBLE }
        assertEquals(listOf("理论经济学", "已关注", "用数据讲述脱贫攻坚"), caseTab(cases))
        cases.findViewById<View>(R.id.tv_date_filte).performClick()
        // The filter opens a PopupWindow, which is reached through the application shadow's
        // latestPopupWindow.
        val tags = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.mFlowLayout)
        assertEquals(listOf("理论经济学", "马克思主义哲学"), texts(tags))
        // Child 1 is 马克思主义哲学, the category not currently shown.
        tags.getChildAt(1).performClick()
        waitFor("the other category's cases") { rows(cases.findViewById(R.id.recyclerView)).firstOrNull()?.first() == "在《资本论》导读中讲好唯物史观" }
        assertEquals(listOf("马克思主义哲学", "已关注", "在《资本论》导读中讲好唯物史观", "实践是检验真理的唯一标准"), caseTab(cases))

        // unfollowing it (after a load-more) lists the other category from its first page, also when the screen is opened again
        pull(cases.findViewById(R.id.mSmartRefreshLayout), more = true)
        cases.findViewById<View>(R.id.tv_follow).performClick()
        waitFor("the unfollow") { toast() == "取消成功" }
        waitFor("the remaining category") { texts(cases.findViewById<View>(R.id.tv_date_filte)).single() == "理论经济学" }
        waitFor("its cases") { rows(cases.findViewById(R.id.recyclerView)).firstOrNull()?.first() == "用数据讲述脱贫攻坚" }
        // The screen is finished and opened again, so the next checks see a fresh load, not the
        // old view.
        follows.finish()
        val again = pagerTab(follows(), 1)
        waitFor("the followed cases") { again.findViewById<View>(R.id.tv_follow).visibility == View.VISIBLE }
        assertEquals(listOf("理论经济学", "已关注", "用数据讲述脱贫攻坚"), caseTab(again))
        // On the server only kcszal0201 is still followed.
        assertEquals(listOf("kcszal0201"), runBlocking { home.getCaseConcernListAsync().await() }.data!!.map { it.second_typeename })
    }

    /** No followed category: the server's 未检索到数据！ gives the empty view; an unknown token (code 9) opens login instead. */
    @Test
    fun emptyFollowListShowsItsMessage() {
        // Nothing is followed, so the case tab must reach its empty view.
        loggedIn()
        val cases = pagerTab(follows(), 1)
        waitFor("the empty view") { texts(cases).contains("暂无数据") }
        assertFalse(texts(cases).contains("已关注"))

        // The server does not know this token. MyFollowActivity is launched directly, without
        // MainActivity.
        UserPreferences.token = "stale-token"
        val stale = launch<MyFollowActivity>()
        val page = pagerTab(stale, 1)
        // peekNextStartedActivity does not consume the start, so nextStartedActivity on the next
        // line can still read it.
        waitFor("the login screen") { shadowOf(stale).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(stale).nextStartedActivity.component!!.className)
        assertEquals("登录账号异常，请重新登录！", toast())
        settle()
        // Once login is started, the empty view must not appear as well.
        assertFalse(texts(page).contains("暂无数据"))
    }
}
