/*
 * Changes the account phone number. One button requests an SMS code for the current phone and
 * starts a countdown on that button. The other checks the current phone, the code and the new
 * phone and submits all three together, closing the screen on success. Each field is read again
 * from its EditText at the moment of the call.
 */
package com.valdevik.kcsz.main.activity

import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_change_phone
    }

    override fun hasToolbar(): Boolean = true

    private val api by lazy { RetrofitClient.getInstance().create(UserApi::class.java) }

    override fun initView() {
        super.initView()
        setToolbar("修改手机号", true)
    }

    override fun setListener() {
        tvGetCode.setOnClickListener { sendSmsCode() }
        tvConfirm.setOnClickListener { submitChange() }
    }

    private fun sendSmsCode() {
        // A null from access stops here, so no code is requested for that input.
        etPhone.text.toString().access(getString(R.string.hint_input_phone)) ?: return
        launchNet(api.getPhoneCodeAsync(etPhone.text.toString()),
                object : DialogCallback<String>() {
                    override fun handleResult(result: String) {
                        ToastUtils.showShort(getString(R.string.send_success))
                        // The countdown starts only after the server accepts the send request.
                        CommonUtils.startTimer(tvGetCode, getString(R.string.get_code))
                    }
                })

    }

    private fun submitChange() {
        // Checks run in field order, and the first one that yields null ends the method, so later
        // fields are not checked.
        etPhone.text.toString().access(getString(R.string.hint_input_phone)) ?: return
        etCode.text.toString().access(getString(R.string.hint_input_code)) ?: return
        etNewPhone.text.toString().access("请输入新手机号") ?: return
        // The code sent to the current phone by sendSmsCode is submitted here together with both
        // numbers.
        launchNet(api.updateUserPhoneAsync(phone = etPhone.text.toString(), newPhone = etNewPhone.text.toString(), code = etCode.text.toString()),
                object : DialogCallback<Any>() {
                    override fun handleResult(result: Any) {
                        ToastUtils.showShort("修改成功")
                        finish()
                    }
                }, scope)
    }

}
