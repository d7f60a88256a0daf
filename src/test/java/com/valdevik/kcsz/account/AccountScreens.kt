package com.valdevik.kcsz.account

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.SettingActivity
import com.valdevik.kcsz.main.activity.SplashActivity
import com.valdevik.kcsz.widget.BottomView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The account screens' shared steps: the launch past consent, the main shell's 我的 tab, typing and clicking. */
abstract class AccountScreens : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /** UserPreferences keeps these in memory, so a test must not inherit them from the one before. */
    @Before
    fun freshSession() {
        UserPreferences.isLoggedIn = false
        UserPreferences.isOpenRegist = 0
        UserPreferences.isOpenDangxiao = 0
    }

    /** Runs the main looper over the splash screen's 2 s fade. */
    fun fade() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
    }

    /** A launch after the first one: the launcher screen, its fade, and the screen it routes to. */
    fun <T : Activity> launched(type: Class<T>): T {
        app.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putString("first", "1").commit()
        val splash = launch<SplashActivity>()
        fade()
        return next(splash, type)
    }

    fun tab(main: MainActivity, index: Int) {
        main.findViewById<BottomView>(R.id.mBottomView).getChildAt(index).performClick()
        settle()
    }

    /** The seed user's main shell on its 我的 tab. */
    fun mineTab(): MainActivity {
        loggedIn()
        return launched(MainActivity::class.java).also { tab(it, 4) }
    }

    /** 我的 → 设置. */
    fun settings(): SettingActivity {
        val main = mineTab()
        main.click(R.id.tv_setting)
        return next(main, SettingActivity::class.java)
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.tick(id: Int) { findViewById<CheckBox>(id).isChecked = true }
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.type(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Whether a toast with this text was shown (plain, or in utilcode's own toast view). */
    fun showed(text: String) = ShadowToast.showedToast(text) ||
        shadowOf(app).shownToasts.any { t -> t.view?.let { texts(it).joinToString("") } == text }

    fun started(from: Activity) = shadowOf(from).peekNextStartedActivity()

    val userApi: UserApi get() = RetrofitClient.instance.create(UserApi::class.java)

    /** A request of the app's own Api, answered. */
    fun <T> ask(request: Deferred<CommonData<T>>): CommonData<T> = runBlocking { request.await() }
}
