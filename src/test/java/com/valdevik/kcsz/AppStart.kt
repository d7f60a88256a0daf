/*
 * Finds the launcher activity by asking the package manager which activity in the app's package
 * answers MAIN/LAUNCHER, then builds and resumes it. Each screen is printed only after AppTest's
 * settle or waitFor has run the main looper. If a dialog is showing, its confirm button is
 * clicked, and the activity started next is built from the recorded intent.
 */
package com.valdevik.kcsz

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: opens the manifest's LAUNCHER activity under Robolectric, against the
 * server stand-in, and prints what each screen shows. Not a test (Surefire doesn't pick it up).
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // first() throws if no activity in the package answers the launcher intent.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        println("server stand-in: ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity::class.java),
            launch.setClassName(context, launcher)).setup().get()
        settle()
        println("== $launcher\n" + texts(activity).joinToString("\n"))
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== dialog\n" + texts(dialog.window!!.decorView).joinToString("\n"))
            dialog.findViewById<android.view.View>(R.id.confirm_btn)?.performClick()
        }
        // Fails after 10 s if nothing was started; the peek leaves the intent in place for the
        // next line to consume.
        waitFor("the next screen", 10000) { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        settle()
        println("== ${intent.component!!.className}\n" + texts(next).joinToString("\n"))
    }
}
