package com.valdevik.kcsz.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.main.activity.AboutActivity
import com.valdevik.kcsz.main.activity.ChangePhoneActivity
import com.valdevik.kcsz.main.activity.ChangePwdActivity
import com.valdevik.kcsz.main.activity.FeedbackActivity
import com.valdevik.kcsz.main.activity.InfoActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.SettingActivity
import com.valdevik.kcsz.main.activity.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The 我的 tab's jobs: feedback, profile, phone, password, settings and log out, about and rate. */
class MineTest : AccountScreens() {
    /** What the server stand-in kept of the feedback sent (it serves no list of it). */
    @Suppress("UNCHECKED_CAST")
    private fun feedbackKept(): List<Map<String, Any>> =
        server.store().javaClass.getDeclaredField("feedback").apply { isAccessible = true }.get(server.store()) as List<Map<String, Any>>

    /** 意见反馈 sends the text as the user's feedback; a toast thanks and the screen closes. */
    @Test
    fun sendFeedback() {
        val main = mineTab()
        main.click(R.id.tv_feedback)
        val feedback = next(main, FeedbackActivity::class.java)
        feedback.type(R.id.et_feedback to "希望增加夜间模式")
        feedback.click(R.id.btConfirm)
        waitFor("the screen to close") { feedback.isFinishing }
        assertTrue(showed("提交成功，感谢您的反馈"))
        val kept = feedbackKept().single()
        assertEquals(listOf("13800000000", "意见反馈", "希望增加夜间模式", "2"),
            listOf(kept["account"], kept["errtype"], kept["errcontent"], kept["tncode"]))
    }

    /** 个人信息 shows the account and the server's name and email; saved edits show when it is opened again. */
    @Test
    fun viewAndEditProfile() {
        val setting = settings()
        setting.click(R.id.ll_info)
        val info = next(setting, InfoActivity::class.java)
        waitFor("the profile") { info.text(R.id.et_name) == "张晓明" }
        assertEquals(listOf("13800000000", "zhangxm@mail.example"), listOf(info.text(R.id.tv_account), info.text(R.id.et_email)))
        info.type(R.id.et_name to "张小明", R.id.et_email to "xiaoming@mail.example")
        info.click(R.id.tv_commit)
        waitFor("the screen to close") { info.isFinishing }
        assertTrue(showed("设置成功"))

        setting.click(R.id.ll_info)
        val again = next(setting, InfoActivity::class.java)
        waitFor("the profile") { again.text(R.id.et_name) == "张小明" }
        assertEquals("xiaoming@mail.example", again.text(R.id.et_email))
    }

    /** Changing the phone: a code sent to the current phone moves the account to the new number, which then logs in. */
    @Test
    fun changePhone() {
        val setting = settings()
        setting.click(R.id.ll_change_phone)
        val change = next(setting, ChangePhoneActivity::class.java)
        assertEquals("修改手机号", change.text(R.id.toolbar_title))
        change.type(R.id.etPhone to "13800000000")
        change.click(R.id.tvGetCode)
        waitFor("the code") { showed("发送成功") }
        change.type(R.id.etCode to server.store().issuedCode("13800000000"), R.id.etNewPhone to "13900000009")
        change.click(R.id.tvConfirm)
        waitFor("the screen to close") { change.isFinishing }
        assertTrue(showed("修改成功"))
        assertEquals(0, ask(userApi.loginAsync("13900000009", "123456")).code)
    }

    /** 修改密码 with the current password sets the new one; the old one no longer logs in. */
    @Test
    fun changePassword() {
        val setting = settings()
        setting.click(R.id.ll_change_pwd)
        val change = next(setting, ChangePwdActivity::class.java)
        change.type(R.id.et_old_pwd to "123456", R.id.et_new_pwd to "abcdef", R.id.et_new2_pwd to "abcdef")
        change.click(R.id.btConfirm)
        waitFor("the screen to close") { change.isFinishing }
        assertTrue(showed("修改成功"))
        assertEquals("密码错误", ask(userApi.loginAsync("13800000000", "123456")).msg)
        assertEquals(0, ask(userApi.loginAsync("13800000000", "abcdef")).code)
    }

    /** Settings: the version, the account-deletion notice, the agreement row; 退出登录 ends the session and opens login. */
    @Test
    fun settingsAndLogOut() {
        val main = mineTab()
        main.click(R.id.tv_setting)
        val setting = next(main, SettingActivity::class.java)
        assertEquals("v1.0", setting.text(R.id.tv_version_number))

        setting.click(R.id.ll_zhuxiao)
        val notice = ShadowDialog.getLatestDialog()
        val shown = texts(notice.window!!.decorView)
        assertTrue(shown.any { "support@mail.example" in it })
        clickText(notice.window!!.decorView, "确定")
        assertFalse(notice.isShowing)

        setting.click(R.id.ll_ysxy)
        next(setting, UserAgreementActivity::class.java)

        setting.click(R.id.bt_log_out)
        assertEquals("", UserPreferences.token)
        assertFalse(UserPreferences.isLoggedIn)
        assertTrue(main.isFinishing && setting.isFinishing)
        next(setting, LoginActivity::class.java)
    }

    /** 关于我们 shows the site and links the agreement; 去评分 opens the store's page, or says there is no store. */
    @Test
    fun aboutAndRate() {
        val main = mineTab()
        main.click(R.id.tv_about_us)
        val about = next(main, AboutActivity::class.java)
        assertTrue("官方网站：http://www.site.example/" in texts(about))
        assertEquals(View.GONE, about.findViewById<View>(R.id.layout_zbdw).visibility)
        about.click(R.id.tv_service)
        next(about, UserAgreementActivity::class.java)

        main.click(R.id.tv_to_score)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.valdevik.kcsz"), store.data)
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        shadowOf(app).checkActivities(true)
        try {
            main.click(R.id.tv_to_score)
            assertTrue(showed("找不到对应的应用市场"))
        } finally {
            shadowOf(app).checkActivities(false)
        }
    }

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        assertNotNull("no view shows $text", find(root))
        find(root)!!.performClick()
    }
}
