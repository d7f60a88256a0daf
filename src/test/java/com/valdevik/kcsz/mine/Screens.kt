package com.valdevik.kcsz.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.widget.BottomView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Taps the bottom tab titled [tab] of [main]; returns that tab's fragment view. */
fun AppTest.mainTab(main: MainActivity, tab: String): View {
    val bottom = main.findViewById<BottomView>(R.id.mBottomView)
    val index = (0 until bottom.childCount).first { (bottom.getChildAt(it) as RadioButton).text == tab }
    bottom.getChildAt(index).performClick()
    settle()
    return bottom.fragments[bottom.currentItem].requireView()
}

/** Taps tab [index] of a tabbed screen (XTabLayout over a pager of CommonPagerAdapter); returns that page's view. */
fun AppTest.pagerTab(root: View, index: Int): View {
    root.findViewById<XTabLayout>(R.id.xTabLayout).getTabAt(index)!!.select()
    settle()
    val pages = root.findViewById<ViewPager>(R.id.mViewPager).adapter as CommonPagerAdapter
    return pages.getItem(index).requireView()
}

fun AppTest.pagerTab(activity: Activity, index: Int): View = pagerTab(activity.window.decorView, index)

/** The list under [root] (fragment_base_list's recyclerView unless [id] is given), once it holds at least [count] items. */
fun AppTest.list(root: View, count: Int = 1, id: Int = R.id.recyclerView): RecyclerView {
    val list = root.findViewById<RecyclerView>(id)
    waitFor("$count items in the list") { (list.adapter?.itemCount ?: 0) >= count }
    settle(100)
    return list
}

/** The row at adapter [position] of a list, laid out and bound. */
fun AppTest.row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    waitFor("row $position of the list") { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The texts of every row from adapter position [from] on, each scrolled to and bound. */
fun AppTest.shown(list: RecyclerView, from: Int = 0): List<List<String>> =
    (from until list.adapter!!.itemCount).map { texts(row(list, it)) }

/** The shown texts of the rows bound now, row by row (rows showing no text left out). */
fun AppTest.rows(list: RecyclerView): List<List<String>> =
    (0 until list.childCount).map { texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }

/**
 * Pulls [layout] to refresh ([more] false) or to load more, as a finger does, and lets the load run. A pull down
 * starts from the top. The screens end each load with a delayed finish (up to about a second after the reply)
 * that would cut short a pull begun before it lands, so the pull first waits for that, as a user's pause does.
 * The layout's state passes too quickly under Robolectric's clock to be waited on: the reload is given 1.5 s.
 */
fun AppTest.pull(layout: SmartRefreshLayout, more: Boolean = false) {
    if (!more) toTop(layout)
    settle(1000)
    if (more) layout.autoLoadMore() else layout.autoRefresh()
    settle(1500)
}

/** Scrolls every list and scroll view under [view] back to its top. */
fun AppTest.toTop(view: View) {
    fun scroll(v: View) {
        when (v) {
            is RecyclerView -> v.scrollToPosition(0)
            is NestedScrollView -> v.scrollTo(0, 0)
            is ViewGroup -> (0 until v.childCount).forEach { scroll(v.getChildAt(it)) }
        }
    }
    scroll(view)
    settle(100)
}

/** An intent's extras, as text. */
fun extras(intent: Intent): Map<String, String?> =
    intent.extras?.let { b -> b.keySet().associateWith { b.get(it)?.toString() } } ?: emptyMap()

/** The screen [from] started last (taken off the queue): its class's simple name and extras. */
fun started(from: Activity): Pair<String?, Map<String, String?>> {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
    return intent.component?.shortClassName?.substringAfterLast('.') to extras(intent)
}

fun assertStarted(from: Activity, screen: String, vararg extras: Pair<String, String>) =
    assertEquals(screen to extras.toMap(), started(from))

/** The address the screen's player (detailPlayer) was set up with, once it has one; the stand-in keeps it unexposed. */
fun AppTest.playerUrl(activity: Activity): String {
    val player = activity.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)
    val url = StandardGSYVideoPlayer::class.java.getDeclaredField("mUrl").apply { isAccessible = true }
    waitFor("the player's address") { url.get(player) != null }
    return url.get(player) as String
}
