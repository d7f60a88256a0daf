/*
 * Lets a signed-in user change their password: the button handler validates the three text fields
 * and sends the old and new password through the user API. Checks run in a fixed order: empty
 * fields first, then new-password length, then confirmation match. The first failing check shows a
 * toast and stops the submit. Only a successful request closes the screen.
 */
package com.valdevik.kcsz.main.activity

import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.checkInput
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : BaseActivity() {
    override fun hasToolbar(): Boolean = true

    override fun getContentView(): Int = R.layout.activity_change_pwd

    // Built on first use, so the Retrofit service is created only once a submit actually happens.
    private val api by lazy {
        RetrofitClient.getInstance().create(UserApi::class.java)
    }

    override fun initView() {
        setToolbar("修改密码", true)
    }

    override fun setListener() {
        btConfirm.setOnClickListener {
            submitChange()
        }
    }

    private fun submitChange() {
        // Each field must be filled in; checkInput shows the given hint and yields null otherwise
        val oldPwd = et_old_pwd.text.toString().checkInput(getString(R.string.hint_old_pwd)) ?: return
        val newPwd = et_new_pwd.text.toString().checkInput(getString(R.string.hint_new_pwd)) ?: return
        val renewPwd = et_new2_pwd.text.toString().checkInput(getString(R.string.hint_confirm_password)) ?: return
        // The length is read from the field again, so a new password of 5 characters such as
        // "abc12" is rejected here and never sent.
        if (et_new_pwd.text.toString().length < 6) {
            ToastUtils.showShort(getString(R.string.tips_pwd_min_6))
            return
        }
        // Compared only after the length check, so a short mismatch reports the length tip rather
        // than the mismatch.
        if (et_new_pwd.text.toString() != et_new2_pwd.text.toString()) {
            ToastUtils.showShort(getString(R.string.tips_two_pwd_diff))
            return
        }
        // The request sends raw field text; the DialogCallback is given a loading dialog built
        // from the reset-loading string.
        launchNet(api.changePwdAsync(password = et_old_pwd.text.toString(), newpassword = et_new_pwd.text.toString()),
            object :
                DialogCallback<String>(dialog = dialog(getString(R.string.dialog_reset_loading))) {
                override fun handleResult(result: String) {
                    // Reached only on a successful response; an error leaves the user on the
                    // screen with the entered values.
                    ToastUtils.showShort(getString(R.string.change_success))
                    finish()
                }
            })

    }
}
