/*
 * A screen for setting up a random exam: it loads the question types for `typeCode`, lets the user
 * enter a count for each type, and then requests an exam built from those counts. `start` puts
 * `typeCode`, `name` and `time` into the intent, and the lazy fields read them back. On start-up,
 * `initData` fills the adapter. The `bt_start` click calls `submitRandomExam`, which posts the
 * counts. Its callback calls `createExam`, which fetches page 1 of exams and opens the first one
 * in `ExamActivity`.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.CreatExamBean
import com.valdevik.kcsz.bean.ErrorExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.adapter.RandomExamNumAdapter
import kotlinx.android.synthetic.main.activity_random_exam_num.*
import org.json.JSONArray
import org.json.JSONObject

class RandomExamNumActivity : BaseActivity() {

    private val api by lazy {
        RetrofitClient.getInstance().create(TestCenterApi::class.java)
    }
    private val typeCode by lazy { intent.getStringExtra("typeCode") ?: "" }
    private val name by lazy { intent.getStringExtra("name") ?: "" }
    /**
     * Without a "time" extra, the limit falls back to "0", and that value is sent unchanged as
     * `TimeLimit`.
     */
    private val time by lazy { intent.getStringExtra("time") ?: "0" }

    private val adapter by lazy {
        RandomExamNumAdapter()
    }

    /**
     * Appends the fetched types to the adapter, so each row's `inputcontent` can later hold the
     * user's count for that type.
     */
    override fun initData() {
        launchNet(
            this,
            api.getRandomExamTypeAsync(typeCode = typeCode),
            object : DialogCallback<List<ErrorExamBean.Data>>() {
                override fun handleResult(result: List<ErrorExamBean.Data>) {
                    adapter.addData(result)
                }
            },
            getScope()
        )
    }

    override fun initView() {
        setToolbar("题型设置", true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDivider(this, 1F)
        recyclerView.adapter = adapter
    }

    override fun setListener() {
        bt_start.setOnClickListener {
            //开始考试
            submitRandomExam()

        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_random_exam_num
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * Walks `adapter.data` in order and sums the counts. A blank input is written back into the
     * item as "0" before parsing. For example, inputs "3", "" and "2" become "3", "0" and "2",
     * giving `importcount` 5 and three array entries, including the zero one. Any input that fails
     * `parseInt`, such as "2a" or a value beyond Int range, shows a toast and returns before any
     * request is sent.
     */
    private fun submitRandomExam() {
        val json = JSONObject()
        var importcount = 0
        val trainTypeArray = JSONArray()
        for (item in adapter.data) {
            if (TextUtils.isEmpty(item.inputcontent)) {
                item.inputcontent = "0"
            }
            try {
                val count = Integer.parseInt(item.inputcontent)
                importcount += count
                val trainTypeItem = JSONObject()
                trainTypeItem.put("subjectTypeEname", item.subjecttypeename)
                // The count is stored as the entered text, not as the parsed Int.
                trainTypeItem.put("importcount", item.inputcontent)
                trainTypeArray.put(trainTypeItem)
            } catch (e: Exception) {
                ToastUtils.showShort("请输入正确的题目数量")
                return
            }
        }
        json.put("token", UserPreferences.instance.token)
        json.put("account", UserPreferences.instance.name)
        json.put("ExamName", name)
        json.put("importcount", importcount.toString())
        json.put("TimeLimit", time)
        json.put("ExamTypeCode", typeCode)
        // The per-type array is embedded as a string, so the server receives JSON text nested
        // inside the outer object.
        json.put("cNameByCode", trainTypeArray.toString())

        // This check runs after the JSON is built, so all-blank or all-zero inputs are rejected
        // here.
        if (importcount == 0) {
            ToastUtils.showShort("请输入题目数量")
            return
        }
        // the token is left out of the log
        LogUtils.e("这是什么：${JSONObject(json.toString()).apply { remove("token") }}")
        launchNet(
            this,
            api.getRandomExamAsync(json.toString()),
            object : DialogCallback<String>(dialog = dialog("抽取中")) {
                // The returned string is not read; the callback only moves on to the next step.
                override fun handleResult(result: String) {
                    //创建考试
                    createExam()
                }
            },
            getScope()
        )

    }

    private fun createExam() {
        launchNet(
            this,
            api.showRandomExamAsync(page = 1),
            object : DialogCallback<List<CreatExamBean.Data>>(dialog = dialog("创建中")) {
                override fun handleResult(result: List<CreatExamBean.Data>) {
                    // Opens the first exam in page 1 of the list, passing 2 as the third argument.
                    ExamActivity.startByExamId(activity, result[0].examID, 2)
                }
            },
            getScope()
        )
    }


    companion object {
        fun start(context: Context, typeCode: String, name: String, time: String) {
            val intent = Intent(context, RandomExamNumActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("name", name)
            intent.putExtra("time", time)
            context.startActivity(intent)
        }
    }
}
