package com.valdevik.kcsz.video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.player.BasePlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.adapter.HomeAdapter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The screens of the video jobs, reached as the user reaches them, against the server stand-in. Every screen built
 * here is closed after the test (its progress reports land before the server stops), and the players' engine is
 * [Engine], which notes the URLs it was given and the seeks it made.
 */
@Config(qualifiers = "w360dp-h800dp")
abstract class VideoScreens : AppTest() {
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** A player engine of the stand-in's kind that notes what it was asked to play and where it was asked to seek. */
    class Engine : BasePlayerManager() {
        override fun initVideoPlayer(url: String) {
            super.initVideoPlayer(url)
            urls += url
        }

        override fun seekTo(position: Long) {
            super.seekTo(position)
            seeks += position
        }

        companion object {
            val urls = mutableListOf<String>()
            val seeks = mutableListOf<Long>()
        }
    }

    @Before
    fun noteTheEngine() {
        Engine.urls.clear()
        Engine.seeks.clear()
        PlayerFactory.setPlayManager(Engine::class.java)
    }

    @After
    fun closeScreens() {
        screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        settle(200)
        PlayerFactory.setPlayManager(null)
    }

    /** Builds the activity for [intent] (kept to be closed after the test). */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    /** The activity that [from] started last, built (and kept to be closed after the test). */
    fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
        return open(type, intent)
    }

    /** Leaves [screen] as the back key does (it finishes), then takes it down. */
    fun leave(screen: Activity) {
        screen.onBackPressed()
        screens.first { it.get() === screen }.pause().stop().destroy()
        settle()
    }

    /** The logged-in user's main screen, its home 精选 page loaded. */
    fun home(): MainActivity {
        loggedIn()
        val main = open(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.list<HomeAdapter>(2)
        return main
    }

    /** The first module card of the home 精选 page (the list scrolled to its first row of modules). */
    fun MainActivity.moduleCard(): View = list<HomeAdapter>(2).row(1).findViewById(R.id.cardView1)

    /** Every view of type [V] under this one, in order. */
    inline fun <reified V : View> View.all(): List<V> = allOf(this, V::class.java)

    fun <V : View> allOf(view: View, type: Class<V>): List<V> = listOfNotNull(if (type.isInstance(view)) type.cast(view) else null) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { allOf(view.getChildAt(it), type) } else emptyList()

    inline fun <reified V : View> Activity.all(): List<V> = window.decorView.all()

    /** The list whose adapter is of type [A], once it shows [rows] rows. */
    inline fun <reified A : RecyclerView.Adapter<*>> Activity.list(rows: Int = 1): RecyclerView {
        var found: RecyclerView? = null
        waitFor("a list of ${A::class.java.simpleName} with $rows rows") {
            found = all<RecyclerView>().firstOrNull { it.adapter is A && it.adapter!!.itemCount >= rows && it.childCount > 0 }
            found != null
        }
        return found!!
    }

    /** The view of row [position] (the one to click), scrolled into sight. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first shown text of each row (its title), row by row. */
    fun RecyclerView.titles(): List<String> = (0 until adapter!!.itemCount).map { texts(row(it)).first() }

    /** Clicks the tab titled [title] of a tab strip of this screen. */
    fun Activity.tab(title: String) {
        val tab = all<TabLayout>().asSequence().flatMap { strip -> (0 until strip.tabCount).asSequence().map { strip.getTabAt(it)!! } }
            .first { it.text == title }
        tab.view.performClick()
        settle()
    }

    fun Activity.player(): StandardGSYVideoPlayer = findViewById(R.id.detailPlayer)

    /** Once what was picked is set up, presses the player's start button; it plays. */
    fun Activity.pressPlay() {
        settle()
        player().startButton.performClick()
        waitFor("playing") { player().currentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING }
    }

    /** Lets the player play on for [seconds] of the clock. */
    fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The texts of all toasts shown so far, oldest first. */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { t ->
        t.view?.let { texts(it).joinToString("") } ?: "" }

    /** The resource an image view shows. */
    fun ImageView.icon() = shadowOf(drawable).createdFromResId

    /** Where the player is, in whole seconds. */
    fun Activity.position() = player().currentPositionWhenPlaying / 1000

    /** Asks the server through the app's own Api, as the app does; the reply's data. */
    fun <T> ask(call: Deferred<CommonData<T>>): T = runBlocking { call.await() }.let {
        if (it.code != 0) throw AssertionError("server answered ${it.code}: ${it.msg}")
        it.data!!
    }

    inline fun <reified A> api(): A = RetrofitClient.instance.create(A::class.java)
}
