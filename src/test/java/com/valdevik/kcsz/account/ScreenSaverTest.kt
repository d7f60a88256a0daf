package com.valdevik.kcsz.account

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.Initial
import com.valdevik.kcsz.core.saver.ScreenSaverActivity
import com.valdevik.kcsz.core.saver.TimeOutExitLinearLayout
import com.valdevik.kcsz.core.saver.TimeScheduleUtil
import com.valdevik.kcsz.main.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The screen saver after idle: on a kiosk device (Initial.deviceType 1) every screen sits in a TimeOutExitLinearLayout; the screen saver
 * opens when the screen comes back on (again after each return to the screen), or when TimeScheduleUtil's
 * countdown (restarted by each touch) runs out; a tap closes it.
 */
class ScreenSaverTest : AccountScreens() {
    @Test
    fun screenSaverOpensOnScreenOnAndWhenIdleAndATapClosesIt() {
        val idle = TimeScheduleUtil::class.java.getDeclaredField("setTime").apply { isAccessible = true }
        val fifteenMinutes = idle.get(null)
        Initial.init(app, "http://app.example/", 1)
        try {
            val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
            val login = screen.get()
            val content = login.findViewById<ViewGroup>(android.R.id.content)
            assertTrue(content.getChildAt(0) is TimeOutExitLinearLayout)
            // The platform lists this app's task with the screen on top.
            shadowOf(login.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = login.componentName }))

            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            settle(100)
            val saver = next(login, ScreenSaverActivity::class.java)
            saver.click(R.id.view)
            assertTrue(saver.isFinishing)

            // Back on the screen, the next screen-off and -on opens it again.
            screen.pause().resume()
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            settle(100)
            next(login, ScreenSaverActivity::class.java)

            // A screen closed before its countdown runs out stops listening for the screen.
            val listening = { shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) } }
            val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
            assertEquals(2, listening())
            closed.pause().stop().destroy()
            assertEquals(1, listening())

            // A touch restarts the countdown; with it shortened, the screen saver follows once it runs out.
            idle.set(null, 300)
            val now = SystemClock.uptimeMillis()
            content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            assertNull(started(login))
            waitFor("the screen saver") { started(login) != null }
            next(login, ScreenSaverActivity::class.java)
        } finally {
            TimeScheduleUtil.closeScreenSava()
            idle.set(null, fifteenMinutes)
        }
    }
}
