package com.valdevik.kcsz.account

import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.ChangePwdActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logging in; the rules under it: DialogCallback's codes 9 and -100, the screens' input checks, a wrong password. */
class LoginTest : AccountScreens() {
    /** Logging in: the seed user logs in: the session is kept and the main shell opens, its 我的 tab showing the account. */
    @Test
    fun loginKeepsTheSessionAndOpensMain() {
        val login = launched(LoginActivity::class.java)
        login.type(R.id.etAccount to "13800000000", R.id.etPwd to "123456")
        login.tick(R.id.cb_agreement)
        login.click(R.id.tvLogin)
        waitFor("the main shell") { started(login) != null }
        assertTrue(showed("登录成功"))
        assertTrue(login.isFinishing)
        assertEquals(listOf("13800000000", "13800000000", "示范大学马克思主义学院", "0"),
            listOf(UserPreferences.name, UserPreferences.phone, UserPreferences.school, UserPreferences.ipType))
        val main = next(login, MainActivity::class.java)
        tab(main, 4)
        waitFor("the profile") { "姓名：张晓明" in texts(main) }
        assertTrue("账号：13800000000" in texts(main))
    }

    /** Code 9 (a session the server no longer knows) tells the user and opens login; -100 (no server) only shows its message. */
    @Test
    fun code9OpensLoginAndNoReplyOnlyTells() {
        UserPreferences.token = "expired"
        val main = launched(MainActivity::class.java)
        tab(main, 4)
        waitFor("the login screen") { started(main) != null }
        assertTrue(showed("登录账号异常，请重新登录！"))
        next(main, LoginActivity::class.java)
        while (shadowOf(main).nextStartedActivity != null) Unit // each failed request opened it

        UserPreferences.token = ""
        val login = launched(LoginActivity::class.java)
        server.stop()
        login.type(R.id.etAccount to "13800000000", R.id.etPwd to "123456")
        login.tick(R.id.cb_agreement)
        login.click(R.id.tvLogin)
        waitFor("the failure") { toast()?.contains(server.port().toString()) == true }
        assertNull(started(login))
        assertFalse(login.isFinishing)
    }

    /**
     * A wrong password: login is refused and the screen stays, keeping no session (its callback asks for no error
     * toast); 修改密码 refuses a wrong current password with the server's message and keeps the password.
     */
    @Test
    fun wrongPasswordIsRefused() {
        val login = launched(LoginActivity::class.java)
        login.type(R.id.etAccount to "13800000000", R.id.etPwd to "654321")
        login.tick(R.id.cb_agreement)
        login.click(R.id.tvLogin)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitFor("the refusal") { !loading.isShowing }
        settle()
        assertNull(started(login))
        assertFalse(login.isFinishing)
        assertEquals("", UserPreferences.token)

        val setting = settings()
        setting.click(R.id.ll_change_pwd)
        val change = next(setting, ChangePwdActivity::class.java)
        change.type(R.id.et_old_pwd to "654321", R.id.et_new_pwd to "abcdef", R.id.et_new2_pwd to "abcdef")
        change.click(R.id.btConfirm)
        waitFor("the refusal") { showed("原密码错误") }
        assertFalse(change.isFinishing)
        assertEquals(0, ask(userApi.loginAsync("13800000000", "123456")).code)
    }

    /** Each mistake the screens check gives its own message and sends nothing. */
    @Test
    fun eachInputMistakeGivesItsOwnMessage() {
        val login = launched(LoginActivity::class.java)
        login.click(R.id.tvLogin)
        assertTrue(showed("请输入账号"))
        login.type(R.id.etAccount to "13800000000")
        login.click(R.id.tvLogin)
        assertTrue(showed("请输入密码"))
        login.type(R.id.etPwd to "123456")
        login.click(R.id.tvLogin)
        assertTrue(showed("请先同意用户隐私协议"))
        settle()
        assertNull(started(login))

        login.click(R.id.tvRegister)
        val register = next(login, RegisterActivity::class.java)
        register.click(R.id.tvGetCode)
        assertTrue(showed("请输入手机号"))
        register.type(R.id.etAccount to "wanglei", R.id.etPhone to "13900000001", R.id.etCode to "000000",
            R.id.etPwd to "12345", R.id.etPwd2 to "12345")
        register.click(R.id.btRegister)
        assertTrue(showed("请先同意用户协议"))
        register.tick(R.id.cb_agreement)
        register.click(R.id.btRegister)
        assertTrue(showed("密码不能少于6位"))
        register.type(R.id.etPwd to "123456", R.id.etPwd2 to "123457")
        register.click(R.id.btRegister)
        assertTrue(showed("两次输入的密码不一致"))
        settle()
        assertFalse(register.isFinishing)
        assertEquals("账号不存在", ask(userApi.loginAsync("wanglei", "123456")).msg)
    }
}
