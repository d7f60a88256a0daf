/*
 * Shows a month calendar of study plans. initData fetches every plan, keys each by its day string,
 * marks those days as notes and wires the month and day listeners. Picking a day calls showPlan,
 * which switches between a plan card with a delete button and an empty state with an add button.
 * Add and edit open StudyPlanAddActivity with request codes 17 and 18, and onActivityResult stores
 * the returned plan under the selected day. The shared plans map must use the same keys as the
 * calendar's solarString.
 */
package com.valdevik.kcsz.main.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.othershe.calendarview.utils.CalendarUtil
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.StudyPlanBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.BaseCallback
import com.valdevik.kcsz.core.extension.launchNet
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_study_plan.*
import org.jetbrains.anko.startActivityForResult

class StudyPlanActivity : BaseActivity() {
    /**
     * Holds at most one plan per day key; a later plan with the same day overwrites the earlier
     * one.
     */
    private val plans: HashMap<String, StudyPlanBean> by lazy { hashMapOf<String, StudyPlanBean>() }

    override fun getContentView(): Any? = R.layout.activity_study_plan

    override fun initData() {
        launchNet(api.planAllData(), object : BaseCallback<List<StudyPlanBean>>() {
            override fun onNext(result: List<StudyPlanBean>) {
                calendar.setStartEndDate(null, null)
                // Plans are keyed by "year.month.day" to match the calendar's date strings
                val notes = result.map {
                    // Appends a midnight time to date-only values so they parse. For example,
                    // "2020-03-05" becomes "2020-03-05 00:00:00.0", which is trimmed to
                    // "2020-03-05 00:00:00" before string2Date.
                    if (! it.settingdate.contains(" 00:00:00.0") ) {
                        it.settingdate += " 00:00:00.0"
                    }
                    val date: Date = TimeUtils.string2Date(it.settingdate.replace(".0",""))
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.setTime(date)
                    // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so 5
                    // March 2020 gives "2020.3.5".
                    val key = "${calendar.get(Calendar.YEAR)}.${calendar.get(Calendar.MONTH)+1}.${calendar.get(Calendar.DAY_OF_MONTH)}"
                    plans[key] = it
                    key
                }
                calendar.setInitDate(CalendarUtil.timeToString(CalendarUtil.getCurrentDate()))
                        .setDateNote(notes)
                        .init()
                val current = CalendarUtil.getCurrentDate()
                tv_date.text = "${current[0]}年${current[1]}月"
                calendar.setOnPagerChangeListener { date ->
                    tv_date.text = "${date[0]}年${date[1]}月"
                }
                calendar.setOnSingleChooseListener { _, bean ->
                    showPlan(CalendarUtil.timeToString(bean.solar))
                }
                // Shows today's plan straight after loading, before the user has chosen a day.
                showPlan(CalendarUtil.timeToString(CalendarUtil.getCurrentDate()))
            }
        }, scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, img_bg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the map and the calendar marks unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 17: a new plan was added, 18: an existing plan was edited
            when (requestCode) {
                17 -> {
                    if (data != null) {
                        val toAdd = data.getSerializableExtra("result") as StudyPlanBean?
                        if (toAdd != null) {
                            val date = calendar.singleDate
                            // The plan is stored under the day selected now, which is the day
                            // btn_add was tapped for unless the selection changed meanwhile.
                            plans[date.solarString] = toAdd
                            // Only the add path adds a note mark; an edited day already has one.
                            calendar.addNote()
                            showPlan()
                        }
                    }
                }
                18 -> {
                    if (data != null) {
                        val toAdd = data.getSerializableExtra("result") as StudyPlanBean?
                        if (toAdd != null) {
                            val date = calendar.singleDate
                            plans[date.solarString] = toAdd
                            showPlan()
                        }
                    }
                }
            }
        }
    }

    override fun setListener() {
        iv_back.setOnClickListener { finish() }
        btn_add.setOnClickListener {
            val date = calendar.singleDate
            startActivityForResult<StudyPlanAddActivity>(17, "time" to date.solarString, "type" to 0)
        }
        layout_plan.setOnClickListener {
            val date = calendar.singleDate
            // layout_plan is visible only when showPlan found a plan, so the bean passed here is
            // normally non-null.
            startActivityForResult<StudyPlanAddActivity>(18, "bean" to plans[date.solarString], "type" to 1)
        }
        btn_delete.setOnClickListener {
            val date = calendar.singleDate
            val plan = plans[date.solarString]
            LogUtils.e("这是什么：${plan?.planid}")
            // With no plan on the selected day, the tap does nothing.
            if (plan != null) {
                launchNet(
                        api.planDelete(plan.planid),
                        object : DialogCallback<String>() {
                            override fun handleResult(result: String) {
                                // Reads the selection again when the response arrives, so a day
                                // changed during the request loses its plan instead of the one
                                // that was deleted.
                                plans.remove(calendar.singleDate.solarString)
                                calendar.removeNote()
                                showPlan()
                            }
                        },
                        scope
                )
            }
        }
    }

    /**
     * With no argument, it shows the plan for the calendar's current selection.
     */
    private fun showPlan(date: String = calendar.singleDate.solarString) {
        val plan = plans[date]
        if (plan != null) {
            tv_plan.text = plan.title
            tv_plan_des.text = plan.body
            tv_empty.visibility = View.GONE
            layout_plan.visibility = View.VISIBLE
            btn_delete.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
            btn_add.visibility = View.INVISIBLE
        } else {
            tv_plan.text = ""
            layout_plan.visibility = View.GONE
            tv_empty.visibility = View.VISIBLE
            tv_plan_des.text = ""
            btn_delete.visibility = View.INVISIBLE
            btn_add.visibility = View.VISIBLE
        }
    }

    /**
     * Created on first use; initData and the delete button share this one instance.
     */
    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
}
