/*
 * Signs a user in and routes to the register, forgot-password and user-agreement screens.
 * setListener attaches the activity as click listener for all four controls, so onClick only fires
 * for views registered there. login() checks the account and password fields and the agreement
 * checkbox, then sends loginAsync through launchNet with a loading dialog. On success it stores
 * the token and user details in UserPreferences, sets isLoggedIn, opens MainActivity and finishes.
 */
package com.valdevik.kcsz.main.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.bean.UserBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.MainActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    /**
     * Created lazily, so the Retrofit service is built only on the first login attempt.
     */
    private val api by lazy {
        RetrofitClient.getInstance().create(UserApi::class.java)
    }

    override fun getContentView(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, rl_top)
    }

    override fun onClick(v: View) {
        // The base class handles the click first, then the view id picks the target screen or
        // starts login.
        super.onClick(v)
        when (v.id) {
            R.id.tvRegister -> startActivity(Intent(this, RegisterActivity::class.java))
            R.id.tvForgotPwd -> startActivity(Intent(this, ForgotPwdActivity::class.java))
            R.id.tvLogin -> login()
            R.id.tv_service -> {
                startActivity<UserAgreementActivity>()
            }
        }
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgotPwd).setOnClickListener(this)
        findViewById<Button>(R.id.tvLogin).setOnClickListener(this)
        tv_service.setOnClickListener(this)
    }

    private fun login() {
        // If access returns null for the field text, login returns early and no request is sent;
        // the password is checked the same way right after.
        val account = etAccount.text.toString()
                .access(getString(R.string.hint_input_account)) ?: return

        val pwd = etPwd.text.toString()
                .access(getString(R.string.hint_input_pwd)) ?: return
        // Even with both fields filled, login stops here with a toast until the agreement checkbox
        // is ticked.
        if (!cb_agreement.isChecked) {
            ToastUtils.showShort("请先同意用户隐私协议")
            return
        }
        launchNet(api.loginAsync(etAccount.text.toString(),etPwd.text.toString()),
                object : DialogCallback<UserBean>(false, dialog(getString(R.string.dialog_login_loading))) {
                    override fun handleResult(result: UserBean) {
                        ToastUtils.showShort(getString(R.string.tips_login_success))
                        // All preference writes happen before MainActivity starts, so the next
                        // screen reads the new token, name, phone, school and ipType.
                        UserPreferences.instance.token = result.token
                        UserPreferences.instance.name = result.user.account
                        UserPreferences.instance.phone = result.user.phone
                        UserPreferences.instance.school = result.user.collegename
                        UserPreferences.instance.isLoggedIn = true
                        UserPreferences.instance.ipType =  result.istopunvise
                        startActivity<MainActivity>()
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity does not return to login.
                        finish()
                    }
                })
    }

}
