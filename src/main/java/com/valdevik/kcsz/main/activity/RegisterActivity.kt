/*
 * Collects an account, phone number, verification code and a password typed twice, then sends them
 * to the user API to create an account. Taps on the close icon, the get-code text, the register
 * button and the service text all go to onClick, which picks an action by view id. Sending a code
 * and registering each check their inputs first. They then pass a deferred request to launchNet
 * with a DialogCallback whose handleResult runs on success.
 */
package com.valdevik.kcsz.main.activity

import android.graphics.Paint
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.bean.RegisterBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
    }

    override fun setListener() {
        imgClose.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        btRegister.setOnClickListener(this)
        tv_service.setOnClickListener(this)

        // Underlines the service text so it reads as a link. Assigning flags replaces every paint
        // flag set before, so anti-aliasing has to be switched back on afterwards.
        tv_service.paint.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
    }

    /**
     * Created on first use, once the activity exists, and shared by the code request and the
     * register request.
     */
    private val api by lazy {
        RetrofitClient.getInstance().create(UserApi::class.java)
    }

    private fun sendCode() {
        // Only the phone number is needed to request a code. When access yields null, the method
        // returns before any request is made.
        etPhone.text.toString().access(getString(R.string.hint_input_phone)) ?: return
        launchNet(api.getPhoneCodeAsync(etPhone.text.toString()),
            callback = object : DialogCallback<String>() {
                override fun handleResult(result: String) {
                    ToastUtils.showShort(getString(R.string.send_success))
                    // On a successful send, hands the get-code view and its label to
                    // CommonUtils.startTimer.
                    CommonUtils.startTimer(tvGetCode, getString(R.string.get_code))
                }
            }, scope = scope)
    }

    private fun register() {
        // Fields are checked in screen order, and the first one that access rejects ends the
        // method. No request is built until every field passes.
        etAccount.text.toString()
            .access(getString(R.string.hint_input_account)) ?: return
        etPhone.text.toString()
            .access(getString(R.string.hint_input_phone)) ?: return
        etCode.text.toString()
            .access(getString(R.string.hint_input_code)) ?: return
        etPwd.text.toString()
            .access(getString(R.string.hint_input_pwd)) ?: return
        etPwd2.text.toString()
            .access(getString(R.string.hint_confirm_password)) ?: return

        // Length counts UTF-16 chars, so "12345" is rejected and "123456" passes. This check runs
        // before the match check, so a short password is reported even when both fields agree.
        if (etPwd.text.toString().length < 6) {
            ToastUtils.showShort(getString(R.string.tips_pwd_min_6))
            return
        }

        if (etPwd.text.toString() != etPwd2.text.toString()) {
            ToastUtils.showShort(getString(R.string.tips_two_pwd_diff))
            return
        }

        val deferred = api.registerAsync(
            etAccount.text.toString(),
            etPhone.text.toString(),
            etCode.text.toString(),
            etPwd.text.toString()
        )
        // A loading dialog with the register message accompanies the request. On success the
        // activity finishes.
        launchNet(deferred,
            callback = object : DialogCallback<RegisterBean.Data>(
                dialog = dialog(getString(R.string.dialog_register_loading))
            ) {
                override fun handleResult(result: RegisterBean.Data) {
                    ToastUtils.showShort(getString(R.string.register_success))
                    finish()
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvGetCode -> sendCode()
            R.id.btRegister -> {
                // Registration is gated here rather than in register(), so no field checks run
                // until the agreement box is checked. Otherwise a fixed Chinese toast asks the
                // user to accept the user agreement first.
                if(cb_agreement.isChecked == true){
                    register()
                }else{
                    ToastUtils.showShort("请先同意用户协议")
                }
            }
            R.id.tv_service -> startActivity<UserAgreementActivity>()
            R.id.imgClose -> finish()
        }
    }

}
