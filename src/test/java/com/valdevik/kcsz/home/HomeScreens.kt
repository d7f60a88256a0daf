package com.valdevik.kcsz.home

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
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
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.StudyPlanBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.StudyPlanActivity
import com.valdevik.kcsz.main.fragment.HomeFragment
import com.valdevik.kcsz.widget.BottomView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File

/**
 * Navigation shared by the home tests: MainActivity after loggedIn(), its tabs, taps on shown texts
 * and popups. A tall screen lays every row of the lists out, so texts() sees whole lists.
 */
@Config(qualifiers = "w360dp-h2400dp")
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

    private fun shown(root: View): Sequence<View> =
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

    protected fun waitForTexts(activity: Activity, vararg wanted: String) = waitForTexts(activity.window.decorView, *wanted)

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

    /** Opens the study plans from the 学习计划 shortcut of the 精选 page. */
    protected fun openPlans(main: MainActivity): StudyPlanActivity {
        tap(select(main), "学习计划")
        return next(main, StudyPlanActivity::class.java).also { settle() }
    }

    /** The user's plans as the server keeps them. */
    protected fun plans(): List<StudyPlanBean> =
        runBlocking { RetrofitClient.instance.create(HomeApi::class.java).planAllData().await() }.data!!

    /** Picks [year]-[month]-[day] in the date picker that the tap on [text] opens. */
    protected fun pickDate(root: View, text: String, year: Int, month: Int, day: Int) {
        tap(root, text)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** The list row (a child of a RecyclerView) that shows [text]. */
    protected fun row(root: View, text: String): View {
        var view: View = shownText(root, text)
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    protected fun list(root: View): RecyclerView = root.findViewById(R.id.recyclerView)

    /** Restarts the server with its seed changed by [edit], and points the app there. */
    protected fun serverWith(edit: (JsonObject) -> Unit) {
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        edit(seed)
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        server.stop()
        System.setProperty("stub.seed", file.path)
        try {
            server = StubServer.start(0)
        } finally {
            System.clearProperty("stub.seed")
        }
        System.setProperty("kcsz.baseUrl", server.baseUrl())
    }

    /** Adds to [seed] a case of 马克思主义哲学 published in 2026. */
    protected fun caseOf2026(seed: JsonObject) = seed.getAsJsonArray("cases").let { cases ->
        cases.add(cases[0].asJsonObject.deepCopy().apply {
            addProperty("code", "C0105")
            addProperty("name", "新时代的理论创新")
            addProperty("date", "2026-01-10")
        })
    }
}
