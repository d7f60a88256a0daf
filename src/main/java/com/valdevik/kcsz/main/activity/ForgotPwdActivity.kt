/*
 * Lets a user reset a password using a phone number, an SMS code and a new password typed twice.
 * Clicks go through onClick: the close icon finishes the screen, the code button calls
 * requestPhoneCode, and the submit button calls resetPassword. Both requests use the lazily
 * created UserApi and are run by launchNet. On success a toast is shown; a reset also finishes the
 * activity, while a code request starts a countdown on tvGetCode.
 */
package com.valdevik.kcsz.main.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_forgot_pwd.*

class ForgotPwdActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.getInstance().create(UserApi::class.java) }
    override fun getContentView(): Int {
        return R.layout.activity_forgot_pwd
    }

    override fun setListener() {
        imgClose.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        btRegister.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.imgClose -> {
                finish()
            }
            R.id.tvGetCode -> {
                requestPhoneCode()
            }
            R.id.btRegister -> {
                resetPassword()
            }
        }
    }

    private fun resetPassword() {
        // Each field must pass access, which is given that field's hint text; a null result stops
        // the reset before any request is made.
        etPhone.text.toString().access(getString(R.string.hint_input_phone))?: return
        etCode.text.toString().access(getString(R.string.hint_input_code))?: return
        etPwd.text.toString().access(getString(R.string.hint_input_pwd))?: return
        etPwd2.text.toString().access(getString(R.string.hint_confirm_password))?: return
        // Only etPwd is length-checked; etPwd2 then has to match it exactly, so a five-character
        // pair stops at this first check.
        if (etPwd.text.toString().length < 6) {
            ToastUtils.showShort(getString(R.string.tips_pwd_min_6))
            return
        }
        if (etPwd.text.toString() != etPwd2.text.toString()) {
            ToastUtils.showShort(getString(R.string.tips_two_pwd_diff))
            return
        }
        val socketDeferred = api.forgotPwdAsync(etPhone.text.toString(), etCode.text.toString(),etPwd.text.toString())
        // This callback receives this.dialog() and no scope argument, unlike the code request
        // below.
        launchNet(socketDeferred,
            object : DialogCallback<String>(dialog = this.dialog()){
                override fun handleResult(result: String) {
                    ToastUtils.showShort(getString(R.string.change_success))
                    finish()
                }

            })
    }

    override fun initView() {
    }

    private fun requestPhoneCode() {
        etPhone.text.toString().access(getString(R.string.hint_input_phone))?: return
        val socketDeferred = api.getPhoneCodeAsync(etPhone.text.toString())
        launchNet(socketDeferred,
            object : DialogCallback<String>(){
                override fun handleResult(result: String) {
                    ToastUtils.showShort(getString(R.string.send_success))
                    // The countdown starts only after the send succeeds, with get_code passed as
                    // the label text.
                    CommonUtils.startTimer(tvGetCode,getString(R.string.get_code))
                }

            }, scope)
    }
}
