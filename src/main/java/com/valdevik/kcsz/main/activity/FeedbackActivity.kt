/*
 * Sends the text in et_feedback through UserApi.feedbackAsync when btConfirm is tapped. A progress
 * dialog shows during the request, and on success a toast appears and the screen closes.
 */
package com.valdevik.kcsz.main.activity

import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet

class FeedbackActivity : BaseActivity() {

    private val api by lazy { RetrofitClient.instance.create(UserApi::class.java) }

    override fun initView() {
        setToolbar("意见反馈", needBack = true)

    }

    override fun setListener() {
        findViewById<Button>(R.id.btConfirm).setOnClickListener {
            submitFeedback()
        }
    }

    private fun submitFeedback() {
        val content = findViewById<EditText>(R.id.et_feedback).text.toString()

        // If access yields null, submitFeedback returns before any request is made; its argument
        // is the feedback prompt text.
        content.access(getString(R.string.tips_input_feedback_content)) ?: return

        // No onError override is given, so failures are left to DialogCallback's own handling.
        launchNet(
            api.feedbackAsync(
                content = findViewById<EditText>(R.id.et_feedback).text.toString()
            ),
            object : DialogCallback<String>(dialog = dialog(getString(R.string.in_the_submission))) {
                override fun handleResult(result: String) {
                    ToastUtils.showShort(getString(R.string.tips_feedback_success))
                    // The screen closes only on success, so after a failure the typed text stays
                    // in place for another try.
                    finish()
                }

            }

        )
    }

    override fun getContentView(): Int = R.layout.activity_feedback

    override fun hasToolbar(): Boolean = true

}
