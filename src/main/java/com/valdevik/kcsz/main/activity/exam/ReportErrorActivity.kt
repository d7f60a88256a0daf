package com.valdevik.kcsz.main.activity.exam

import android.content.Context
import android.content.Intent
import android.widget.RadioButton
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.ExamApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_report_error.*

/**
 * 纠错: reports an error in one question, with the chosen kind of error and a description.
 */
class ReportErrorActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.instance.create(ExamApi::class.java) }

    // A missing extra becomes "", which the server refuses with its own message.
    private val questionCode by lazy { intent.getStringExtra("questionCode") ?: "" }

    companion object {
        fun start(context: Context, questionCode: String) {
            val intent = Intent(context, ReportErrorActivity::class.java)
            intent.putExtra("questionCode", questionCode)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int = R.layout.activity_report_error

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("纠错", true)
    }

    override fun setListener() {
        btn_commit.setOnClickListener { report() }
    }

    private fun report() {
        // The error type is the text of the checked button; the layout checks the first one.
        val errType = findViewById<RadioButton>(radio.checkedRadioButtonId)?.text?.toString() ?: ""
        launchNet(
            api.errorReportAsync(errtype = errType, errcontent = et_content.text.toString().trim(), questioncode = questionCode),
            object : DialogCallback<String>(dialog = dialog("提交中")) {
                override fun handleResult(result: String) {
                    ToastUtils.showShort("提交成功")
                    finish()
                }
            }, scope
        )
    }
}
