/*
 * Drives the account screens end to end, starting each test from LoginActivity and filling forms
 * by view id. The phone code is read straight from the test server's store rather than from a
 * message. Each step waits on a toast or a closing screen before going on. Both tests end by
 * logging in through logIn and expecting MainActivity, so a change to the login form's ids breaks
 * both.
 */
package com.valdevik.kcsz.account

import android.os.Looper
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.ForgotPwdActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Registering with a phone code; resetting a forgotten password. */
class RegisterTest : AccountScreens() {
    /**
     * Fills both login fields and ticks the agreement box before tapping login, in that order,
     * because both tests expect the tap to go through.
     */
    private fun logIn(login: LoginActivity, account: String, password: String) {
        login.type(R.id.etAccount to account, R.id.etPwd to password)
        login.tick(R.id.cb_agreement)
        login.click(R.id.tvLogin)
    }

    /** Registering: the code the server sent, a 60 s countdown on its button, then the new account logs in from the login screen. */
    @Test
    fun registerWithThePhoneCode() {
        val login = launched(LoginActivity::class.java)
        login.click(R.id.tvRegister)
        val register = next(login, RegisterActivity::class.java)
        register.type(R.id.etAccount to "wanglei", R.id.etPhone to "13900000001")
        register.click(R.id.tvGetCode)
        waitFor("the code") { showed("发送成功") }
        val getCode = register.findViewById<TextView>(R.id.tvGetCode)
        assertFalse(getCode.isEnabled)
        // After 30 s of the 60 s countdown, the button shows the 60 − 30 = 30 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("30s", getCode.text.toString())
        // Another 31 s brings the total to 61 s, past the 60 s countdown, so the button must be
        // enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", getCode.text.toString())

        // The code is looked up by the same phone number it was requested for, so the form gets
        // exactly the code that was issued.
        register.type(R.id.etCode to server.store().issuedCode("13900000001"), R.id.etPwd to "abc123", R.id.etPwd2 to "abc123")
        register.tick(R.id.cb_agreement)
        register.click(R.id.btRegister)
        waitFor("the screen to close") { register.isFinishing }
        assertTrue(showed("注册成功"))

        // The LoginActivity from the start of the test is still open under the closed register
        // screen, so the new account logs in from it.
        logIn(login, "wanglei", "abc123")
        // Logging in starts the next screen asynchronously, so the test polls until login reports
        // a started screen before checking its class.
        waitFor("the main shell") { started(login) != null }
        next(login, MainActivity::class.java)
    }

    /** Resetting a password: a code to the account's phone sets a new password; the old one no longer logs in, the new one does. */
    @Test
    fun resetForgottenPassword() {
        val login = launched(LoginActivity::class.java)
        login.click(R.id.tvForgotPwd)
        val forgot = next(login, ForgotPwdActivity::class.java)
        forgot.type(R.id.etPhone to "13800000000")
        forgot.click(R.id.tvGetCode)
        waitFor("the code") { showed("发送成功") }
        forgot.type(R.id.etCode to server.store().issuedCode("13800000000"), R.id.etPwd to "654321", R.id.etPwd2 to "654321")
        forgot.click(R.id.btRegister)
        waitFor("the screen to close") { forgot.isFinishing }
        assertTrue(showed("修改成功"))

        // The old password is checked against the user API directly, not through the screen, and
        // the reply must carry the password-error message.
        assertEquals("密码错误", ask(userApi.loginAsync("13800000000", "123456")).msg)
        logIn(login, "13800000000", "654321")
        waitFor("the main shell") { started(login) != null }
        next(login, MainActivity::class.java)
    }
}
