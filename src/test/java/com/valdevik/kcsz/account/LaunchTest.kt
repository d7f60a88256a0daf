package com.valdevik.kcsz.account

import android.view.View
import android.webkit.WebView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.SplashActivity
import com.valdevik.kcsz.main.activity.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The first-run consent and the launch routing; reading the agreement. */
class LaunchTest : AccountScreens() {
    /** 取消 leaves; the dialog's text opens the agreement; 同意 is kept, then the fade routes by the stored token. */
    @Test
    fun firstRunAsksConsentThenTheFadeRoutesByToken() {
        val refused = launch<SplashActivity>()
        val asked = ShadowDialog.getLatestDialog()
        asked.findViewById<View>(R.id.cancel_btn).performClick()
        assertTrue(refused.isFinishing)

        val splash = launch<SplashActivity>()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotSame("asked again", asked, dialog)
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).any { "《用户隐私协议》" in it })
        dialog.findViewById<View>(R.id.content).performClick()
        next(splash, UserAgreementActivity::class.java)
        fade()
        assertNull("nothing opens before consent", started(splash))

        dialog.findViewById<View>(R.id.confirm_btn).performClick()
        assertFalse(dialog.isShowing)
        fade()
        waitFor("the server's switches") { UserPreferences.isOpenRegist == 1 && UserPreferences.isOpenDangxiao == 1 }
        next(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)

        // The next launch asks nothing more; with a session stored it goes straight to the main shell.
        loggedIn()
        val again = launch<SplashActivity>()
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        fade()
        next(again, MainActivity::class.java)
    }

    /** 用户隐私协议 on the login screen shows the privacy page; the back arrow closes it. */
    @Test
    fun agreementShowsThePrivacyPage() {
        val login = launched(LoginActivity::class.java)
        login.click(R.id.tv_service)
        val page = next(login, UserAgreementActivity::class.java)
        assertEquals("用户隐私协议", page.text(R.id.toolbar_title))
        assertEquals("http://www.agreement.example/static/privacy.html",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.click(R.id.left_image)
        assertTrue(page.isFinishing)
    }
}
