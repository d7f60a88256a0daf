package com.valdevik.kcsz.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.fragment.HomeFragment
import com.valdevik.kcsz.widget.BottomView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Navigation shared by the home tests: MainActivity after loggedIn(), its tabs, taps on shown texts
 * and popups. A tall screen lays every row of a list out, so texts() sees whole lists.
 */
@Config(qualifiers = "w360dp-h4000dp")
abstract class HomeScreens : AppTest() {

    /** MainActivity after loggedIn(), its first tab (the 精选 page) loaded down to the hot cases. */
    protected fun home(): MainActivity {
        loggedIn()
        val main = launch<MainActivity>()
        waitFor("the 精选 page") { texts(main).any { it.startsWith("发布日期：") } }
        return main
    }

    private fun homeView(main: MainActivity): View =
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()

    /** The view of the 精选 page (while it is the page shown or beside it). */
    protected fun select(main: MainActivity): View = pageView(homeView(main), 0)

    /** Taps the HomeFragment tab titled [title]; returns the view of that page. */
    protected fun homeTab(main: MainActivity, title: String): View = homeView(main).let { pageView(it, tab(it, title)) }

    /** Taps the bottom tab of MainActivity titled [title]; returns its fragment. */
    protected fun mainTab(main: MainActivity, title: String): Fragment {
        val bottom = main.findViewById<BottomView>(R.id.mBottomView)
        val index = (0 until bottom.childCount).first { (bottom.getChildAt(it) as RadioButton).text == title }
        bottom.getChildAt(index).performClick()
        settle()
        return bottom.fragments[index]
    }

    /** Taps the tab titled [title] of the tab strip (xTabLayout) under [root]; returns its position. */
    protected fun tab(root: View, title: String): Int {
        val tabs = root.findViewById<TabLayout>(R.id.xTabLayout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        val index = titles.indexOf(title)
        if (index < 0) throw AssertionError("no tab '$title' in $titles")
        tabs.getTabAt(index)!!.view.performClick()
        settle()
        return index
    }

    /** The fragment of page [index] of the pager (mViewPager) under [root]. */
    protected fun page(root: View, index: Int): Fragment =
        (root.findViewById<ViewPager>(R.id.mViewPager).adapter as FragmentPagerAdapter).getItem(index)

    /** The view of page [index] of the pager under [root], once the page has one. */
    protected fun pageView(root: View, index: Int): View {
        val fragment = page(root, index)
        waitFor("page $index") { fragment.view != null }
        return fragment.requireView()
    }

    protected fun pageView(activity: Activity, index: Int): View = pageView(activity.window.decorView, index)

    protected fun shown(root: View): Sequence<View> =
        if (root.visibility != View.VISIBLE) emptySequence() else sequence {
            yield(root)
            if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(shown(root.getChildAt(i)))
        }

    /** The first shown text view under [root] that reads [text]. */
    protected fun shownText(root: View, text: String): TextView =
        shown(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
            ?: throw AssertionError("'$text' is not shown in ${texts(root)}")

    /** Taps the shown text [text] under [root]: the click lands on the innermost view that takes it. */
    protected fun tap(root: View, text: String) {
        var view: View = shownText(root, text)
        while (!view.hasOnClickListeners()) view = view.parent as? View ?: throw AssertionError("'$text' takes no tap")
        view.performClick()
        settle()
    }

    protected fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** Every window shown now (activities, dialogs and popups), the newest last. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.toList()
    }

    /** The newest window: the popup just opened. */
    protected fun popup(): View = windows().last()

    /** The screen [from] started last, not built: its class is checked, its extras are returned. */
    protected fun started(from: Activity, type: Class<out Activity>): Intent {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    /** Waits until the texts shown under [root] hold all of [wanted]. */
    protected fun waitForTexts(root: View, vararg wanted: String) {
        try {
            waitFor("${wanted.toList()}") { texts(root).containsAll(wanted.toList()) }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; shown: ${texts(root)}")
        }
    }

    /** Asserts that the texts under [root] hold all of [wanted]. */
    protected fun assertShows(root: View, vararg wanted: String) {
        val shown = texts(root)
        val missing = wanted.filterNot(shown::contains)
        if (missing.isNotEmpty()) throw AssertionError("$missing not shown in $shown")
    }

    protected fun assertShows(activity: Activity, vararg wanted: String) = assertShows(activity.window.decorView, *wanted)

    /** Waits until the texts under [root] hold all of [wanted] and none of [gone]. */
    protected fun waitForOnly(root: View, wanted: List<String>, gone: List<String>) {
        try {
            waitFor("$wanted without $gone") { texts(root).let { it.containsAll(wanted) && it.none(gone::contains) } }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; shown: ${texts(root)}")
        }
    }

    protected fun waitForTexts(activity: Activity, vararg wanted: String) = waitForTexts(activity.window.decorView, *wanted)

    protected fun Fragment.shownTexts(): List<String> = texts(requireView())

    /** The list row (a child of a RecyclerView) that shows [text]. */
    protected fun row(root: View, text: String): View {
        var view: View = shownText(root, text)
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    protected fun list(root: View): RecyclerView = root.findViewById(R.id.recyclerView)
}
