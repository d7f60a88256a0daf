package com.valdevik.kcsz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.Initial
import com.valdevik.kcsz.core.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * Runs the app under Robolectric against the server stand-in, started afresh (seeded) for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // UserPreferences keeps these in memory, and Robolectric keeps its objects from test to test
        UserPreferences.isLoggedIn = false
        UserPreferences.config = null
        server = StubServer.start(0)
        System.setProperty("kcsz.baseUrl", server.baseUrl())
        Initial.init(RuntimeEnvironment.getApplication(), "http://app.example/", 0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper, its clock 20 ms a step (and so the replies of requests), until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests and posted work finish. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T {
        val i = intent ?: Intent(RuntimeEnvironment.getApplication(), T::class.java)
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    /** The activity that the given one started last, built and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Every shown text under view, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The text of the latest toast (utilcode's ToastUtils shows it in a view of its own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.toString() ?: t.view?.let { texts(it).joinToString("") } }

    fun topActivity(): Activity? = ActivityUtils.getTopActivity()

    /** Logs the seed user in through the app's UserApi, stored as LoginActivity stores it. */
    fun loggedIn(account: String = "13800000000", password: String = "123456") {
        val reply = runBlocking { RetrofitClient.instance.create(UserApi::class.java).loginAsync(account, password).await() }
        UserPreferences.token = reply.data!!.token
        UserPreferences.name = reply.data!!.user.account
        UserPreferences.isLoggedIn = true
    }
}
