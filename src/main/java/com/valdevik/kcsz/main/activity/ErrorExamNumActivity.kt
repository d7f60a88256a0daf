/*
 * Shows the wrong-question totals for the category held in UserPreferences and lets the user build
 * a practice paper from them. On every resume it refreshes the category label and sends two
 * requests, both keyed on UserPreferences.typeCode2: one for the overall count and one for
 * per-paper counts that fill the adapter. The start button checks each row's typed quantity
 * against that row's num, encodes the quantities into one questiontype string and asks for a
 * random exam, which ExamActivity then opens.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.ErrorExamBean
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.adapter.ErrorExamNumAdapter
import kotlinx.android.synthetic.main.activity_error_exam_num.*

class ErrorExamNumActivity : BaseActivity() {
    private val api by lazy {
        RetrofitClient.getInstance().create(TestCenterApi::class.java)
    }
    private val typeCode by lazy { intent.getStringExtra("typeCode") ?: "" }
    private val adapter by lazy { ErrorExamNumAdapter() }

    companion object {
        /**
         * Passes typeCode as the "typeCode" extra; the typeCode property reads it back and uses an
         * empty string if it is absent.
         */
        fun start(context: Context, typeCode: String) {
            val i = Intent(context, ErrorExamNumActivity::class.java)
            i.putExtra("typeCode", typeCode)
            context.startActivity(i)
        }
    }

    override fun getContentView(): Int = R.layout.activity_error_exam_num

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("错题组卷", true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // Loading here rather than in initView refetches the label and both lists each time the user
    // returns, including from TypeListActivity opened via rl_type.
    override fun onResume() {
        super.onResume()
        tv_type.text = UserPreferences.typeText
        loadErrorData()
    }


    private fun loadErrorData() {
        //错题总数
        launchNet(this, api.getErrPapersAsync(typeCode = UserPreferences.typeCode2, page = 1),
                object : DialogCallback<List<ErrorExamBean.Data>>(false) {
                    override fun handleResult(result: List<ErrorExamBean.Data>) {
                        // Only the first element's num is shown as the total.
                        tv_error_num.text = result[0].num
                    }

                    // A failed count request is shown as no wrong questions, with the label set to
                    // 0 after the base handling.
                    override fun onError(e: RequestException) {
                        super.onError(e)
                        ToastUtils.showShort("暂无错题")
                        tv_error_num.text = "0"
                    }
                }, scope)
        //按次卷显示错题
        launchNet(this, api.getErrQuestionNumAsync(typeCode = UserPreferences.typeCode2),
                object : DialogCallback<List<ErrorExamBean.Data>>() {
                    override fun handleResult(result: List<ErrorExamBean.Data>) {
                        // Clears before adding, since this runs on every resume and would
                        // otherwise duplicate rows.
                        adapter.data.clear()
                        adapter.addData(result)
                    }
                }, scope)

    }

    override fun setListener() {
        bt_start.setOnClickListener {
            createExam()
        }
        rl_type.setOnClickListener {
            //选择类别
            TypeListActivity.start(activity)
        }
    }

    // Sums requested and available counts and appends ename_count pairs, so rows A (num 5, input
    // 3) and B (num 2, blank) give count 3, examNum 7 and nids "A_3,B_0,". The return inside
    // forEach leaves createExam itself, so one bad row stops the whole request.
    private fun createExam() {
        var count = 0
        var examNum = 0
        var nids = ""
        adapter.data.forEach {
            // A blank input is written back to the row as "0", so it still adds a zero-count pair
            // to nids.
            if (TextUtils.isEmpty(it.inputcontent)) {
                it.inputcontent = "0"
            }
            try {
                val num = Integer.parseInt(it.inputcontent)
                if (num > Integer.parseInt(it.num)) {
                    ToastUtils.showShort("请输入正确的题目数量")
                    return
                }
                count += num
                examNum += Integer.parseInt(it.num)
                nids += it.ename + "_" + num + ","
            } catch (e: Exception) {
                ToastUtils.showShort("请输入正确的题目数量")
                return
            }
        }
        // Rejects a paper where every row asked for zero questions.
        if (count == 0) {
            ToastUtils.showShort("请输入题目数量")
            return
        }
        if (count > examNum) {
            ToastUtils.showShort("请输入正确的题目数量")
            return
        }
        launchNet(this, api.randomExamAsync(examType = UserPreferences.typeCode2,
                questiontype = nids),
                object : DialogCallback<ExamBean>(dialog = dialog("创建中")) {
                    override fun handleResult(result: ExamBean) {
                        ExamActivity.startWithResult(activity, result, 1, 1)
                    }
                }, scope)
    }
}
