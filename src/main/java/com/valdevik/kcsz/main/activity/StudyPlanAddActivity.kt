/*
 * Lets the user add a study plan for a chosen day or edit an existing one, then returns the
 * matching plan from the server to the caller. The intent's type extra picks the mode: 0 means add
 * and supplies a time, 1 means edit and supplies a serialized StudyPlanBean. initData sets
 * settingDates and the form in either mode. On click, setListener validates the form and calls
 * addPlan or updatePlan. Both then run fetchPlans, which sets the activity result and finishes.
 */
package com.valdevik.kcsz.main.activity

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.StudyPlanBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_study_plan_add.*
import java.util.Calendar

class StudyPlanAddActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.instance.create(HomeApi::class.java) }
    /**
     * Day of the plan as a date-time string. initData sets it in both modes; addPlan sends it, and
     * fetchPlans uses it as the key it matches against.
     */
    private lateinit var settingDates: String
    /**
     * Assigned only in edit mode, so only updatePlan reads it, and that runs only when type is 1.
     */
    private lateinit var mStudyPlanBean: StudyPlanBean

    override fun initView() {

    }

    override fun getContentView(): Any? = R.layout.activity_study_plan_add

    override fun hasToolbar(): Boolean = true

    override fun initData() {

        if (type == 0) {
            val time = intent.getStringExtra("time")
            // The time extra holds year, month and day separated by dots. Calendar months are
            // zero-based, hence the minus one, and the clock is zeroed so the string names the
            // start of that day.
            val split = time.split(".")
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, split[0].toInt())
            calendar.set(Calendar.MONTH, split[1].toInt() - 1)
            calendar.set(Calendar.DAY_OF_MONTH, split[2].toInt())
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            settingDates = TimeUtils.millis2String(calendar.timeInMillis)
            btn_add_plan.text = "添加"
            setToolbar("添加学习计划", true)
        } else {
            btn_add_plan.text = "修改"
            setToolbar("修改学习计划", true)
            mStudyPlanBean = intent.getSerializableExtra("bean") as StudyPlanBean
            // Stripping ".0" gives the server's date the same shape settingDates has in add mode,
            // which the comparison in fetchPlans depends on.
            settingDates = mStudyPlanBean.settingdate.replace(".0", "")
            et_title.setText(mStudyPlanBean.title)
            et_content.setText(mStudyPlanBean.body)
        }
    }

    override fun setListener() {
        btn_add_plan.setOnClickListener {
            // Both fields must be non-empty before any request is sent. A type other than 0 or 1
            // passes validation but triggers nothing.
            if (et_title.text.isEmpty()) {
                ToastUtils.showShort("请输入标题")
                return@setOnClickListener
            }
            if (et_content.text.isEmpty()) {
                ToastUtils.showShort("请输入内容")
                return@setOnClickListener
            }
            if (type == 0) {
                addPlan()
            } else if (type == 1) {
                updatePlan()
            }
        }
    }


    private fun addPlan() {
        launchNet(api.planAdd(
            settingDates,
            et_title.text.toString(),
            et_content.text.toString()
        ), object : DialogCallback<String>() {
            override fun handleResult(data: String) {
                fetchPlans()
            }
        }, scope)
    }

    /**
     * Runs after a successful add or update: it reloads every plan and hands back the first one
     * whose normalised date equals settingDates. If none matches, find yields null and the result
     * extra carries null; the activity finishes with RESULT_OK either way.
     */
    private fun fetchPlans() {
        launchNet(api.planAllData(), object : DialogCallback<List<StudyPlanBean>>() {
            override fun handleResult(data: List<StudyPlanBean>) {
                val intent = Intent()
                // Dates are normalised only up to the first plan matching the chosen day
                val find = data.find {
                    // The midnight suffix is appended on the bean itself, so the returned plan
                    // carries the suffixed date.
                    if (!it.settingdate.contains(" 00:00:00.0")) {
                        it.settingdate += " 00:00:00.0"
                    }
                    it.settingdate.replace(".0", "") == settingDates
                }
                intent.putExtra("result", find)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }, scope)
    }

    private fun updatePlan() {
        launchNet(api.planApply(
            mStudyPlanBean.planid,
            et_title.text.toString(),
            et_content.text.toString()
        ), object : DialogCallback<String>() {
            override fun handleResult(data: String) {
                fetchPlans()
            }
        }, scope)
    }

    /**
     * Read from the intent on every access. It defaults to 0, which is add mode.
     */
    private val type: Int
        get() = intent.getIntExtra("type", 0)
}
