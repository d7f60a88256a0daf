/*
 * Lets the user set up a random exam: pick a subject loaded for the stored category, enter a paper
 * name and a duration, then continue to RandomExamNumActivity. loadSubjects fills subjects
 * asynchronously, and selectedIndex tracks the pick. Until that list holds at least one subject,
 * both the picker and the next button return without doing anything.
 */
package com.valdevik.kcsz.main.activity

import android.content.DialogInterface
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.SubjectsBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.checkNotEmpty
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_random_exam.*

class RandomExamActivity : BaseActivity() {

    // Stays null until loadSubjects succeeds; from then on it is never empty, because an empty
    // response is replaced by one subject built from the stored preferences.
    var subjects: List<SubjectsBean.Data>? = null
    // Starts at 0, matching the label loadSubjects takes from the first entry; it changes only
    // through the picker dialog.
    var selectedIndex = 0
    private val api by lazy { RetrofitClient.instance.create(TestCenterApi::class.java) }

    override fun initData() {
        loadSubjects()
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, root)
    }

    override fun setListener() {
        iv_back.setOnClickListener { finish() }
        ll_subjects.setOnClickListener { onSubjectsClicked() }
        bt_next.setOnClickListener { onNextClicked() }
        iv_history.setOnClickListener { CreatHistoryActivity.start(this, 3) }
    }

    override fun getContentView(): Int {
        return R.layout.activity_random_exam
    }

    private fun loadSubjects() {
        launchNet(
            deferred = api.getByGrandTypeCodeAsync(typeCode = UserPreferences.instance.typeCode2),
            scope = scope,
            callback = object : DialogCallback<List<SubjectsBean.Data>>() {
                override fun handleResult(result: List<SubjectsBean.Data>) {
                    val list = result.toMutableList()
                    // Fall back to the stored subject when the server returns none
                    if (list.isEmpty()) {
                        list.add(
                            SubjectsBean.Data(
                                UserPreferences.instance.typeCode2,
                                UserPreferences.instance.typeText
                            )
                        )
                    }
                    subjects = list
                    // The list holds at least one entry at this point, so index 0 always exists.
                    tv_subjects.text = list[0].typeName
                }
            },
        )
    }

    private fun onSubjectsClicked() {
        val stringArray = ArrayList<CharSequence>()
        // The mutable property is copied into a local so that Kotlin can smart-cast it to non-null
        // after the check.
        val subjects = subjects
        if (subjects.isNullOrEmpty()) {
            return
        }
        subjects.forEach {
            stringArray.add(it.typeName)
        }
        // Opens with the current choice checked; picking row i stores i and shows that row's name,
        // which keeps the label and selectedIndex in step.
        QMUIDialog.CheckableDialogBuilder(activity)
            .setCheckedIndex(selectedIndex)
            .addItems(
                stringArray.toTypedArray(),
                DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->
                    selectedIndex = i
                    tv_subjects.text = stringArray[i]
                    dialogInterface.dismiss()
                }).create().show()
    }

    private fun onNextClicked() {
        val subjects = subjects
        if (subjects.isNullOrEmpty()) {
            return
        }
        val name = et_exam_name.text.toString()
        // Each field passes only when checkNotEmpty returns non-null; the time is read and checked
        // only after the name passes.
        if (checkNotEmpty(name, "请输入试卷名称") != null) {
            val time = et_exam_time.text.toString()
            if (checkNotEmpty(time, "请输入考试时间") != null) {
                // Sends the selected subject's typeCode rather than its display name, together
                // with the raw name and time strings.
                RandomExamNumActivity.start(
                    this,
                    subjects[selectedIndex].typeCode,
                    name,
                    time
                )
            }
        }
    }
}
