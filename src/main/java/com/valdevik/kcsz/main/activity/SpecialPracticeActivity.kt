/*
 * Runs a practice-exam setup screen that chains network calls. On start it loads subjects, shows
 * the first one and then loads that subject's exam types, resetting the type selection to the
 * first entry. Picking a subject in its dialog reloads the exam types for that subject's code. The
 * start button needs both lists loaded and all three inputs filled. It requests an exercise exam
 * for the chosen subject and type, then fetches page 1 of exams and opens the first entry.
 */
package com.valdevik.kcsz.main.activity

import android.content.DialogInterface
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.CreatExamBean
import com.valdevik.kcsz.bean.ExamTypeBean
import com.valdevik.kcsz.bean.SubjectsBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.requireInput
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import kotlinx.android.synthetic.main.activity_special_practice.*

//专项练习
class SpecialPracticeActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.getInstance().create(TestCenterApi::class.java) }

    // Null until the first subject load returns; subjectIndex is a position in this list and is
    // set only from dialog choices.
    var subjects: MutableList<SubjectsBean.Data>? = null
    var subjectIndex = 0

    // Replaced on every exam-type load; examTypeIndex points into it and is reset to 0 whenever a
    // new list arrives.
    var examTypes: List<ExamTypeBean.CNameAndeName>? = null
    var examTypeIndex = 0

    override fun getContentView(): Int {
        return R.layout.activity_special_practice
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, root)
    }

    override fun initData() {
        loadSubjects()
    }

    override fun setListener() {
        iv_back.setOnClickListener {
            finish()
        }

        ll_subjects.setOnClickListener {
            showSubjectDialog()
        }

        ll_exam_type.setOnClickListener {
            showExamTypeDialog()
        }

        bt_start.setOnClickListener {
            startExam()
        }

        iv_history.setOnClickListener {
            // The same 2 is passed to ExamActivity when an exam is opened after creation.
            CreatHistoryActivity.start(this, 2)
        }
    }

    private fun showSubjectDialog() {
        val itmes = ArrayList<CharSequence>()
        // Does nothing until the subject list has loaded, so the dialog never opens empty.
        if (subjects.isNullOrEmpty())
            return

        for (e in subjects!!) {
            itmes.add(e.typeName)
        }
        QMUIDialog.CheckableDialogBuilder(activity)
            .apply {
                setCheckedIndex(subjectIndex)
                addItems(itmes.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                    subjectIndex = which
                    tv_subjects.text = itmes[which]
                    // Changing subject fetches that subject's exam types; the old list and index
                    // remain in use until the response arrives.
                    loadExamTypes(subjects!![subjectIndex].typeCode)
                    dialog.dismiss()
                })
                create().show()
            }
    }

    private fun showExamTypeDialog() {
        val itmes = ArrayList<CharSequence>()
        if (examTypes.isNullOrEmpty())
            return

        for (e in examTypes!!) {
            itmes.add(e.CName)
        }
        QMUIDialog.CheckableDialogBuilder(activity)
            .apply {
                setCheckedIndex(examTypeIndex)
                addItems(itmes.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                    examTypeIndex = which
                    tv_exam_type.text = itmes[which]
                    dialog.dismiss()
                })
                create().show()
            }
    }

    private fun loadSubjects() {
        val callback = object : DialogCallback<List<SubjectsBean.Data>>() {

            override fun handleResult(result: List<SubjectsBean.Data>) {
                // A copy is made so a fallback entry can be added without touching the returned
                // list.
                val temp = result.toMutableList()
                if (temp.isEmpty())
                    // An empty response is replaced by one entry built from the stored type code
                    // and text, so temp[0] below always exists.
                    temp.add(SubjectsBean.Data(UserPreferences.getTypeCode2(), UserPreferences.getTypeText()))
                subjects = temp
                tv_subjects.text = temp[0].typeName
                loadExamTypes(temp[0].typeCode)
            }
        }

        launchNet(api.getByGrandTypeCodeAsync(typeCode = UserPreferences.getTypeCode2()), callback, scope)
    }

    private fun loadExamTypes(typeCode: String) {
        val callback = object : DialogCallback<List<ExamTypeBean.CNameAndeName>>() {

            override fun handleResult(result: List<ExamTypeBean.CNameAndeName>) {
                examTypes = result
                // the shown exam type is the first one, so the selection starts there
                examTypeIndex = 0
                // On an empty list the label keeps its old text, and startExam will refuse to
                // start.
                if (result.isNotEmpty())
                    tv_exam_type.text = result[0].CName
            }
        }

        launchNet(api.getCNameByCodeAsync(typeCode = typeCode), callback, scope)
    }

    private fun startExam() {
        // Both guards block starting until the subject and exam-type loads have finished with
        // data.
        if (subjects.isNullOrEmpty())
            return

        if (examTypes.isNullOrEmpty())
            return

        val name = et_exam_name.text.toString()
        // A null from requireInput aborts here, so the request goes out only when name, count and
        // time are all present.
        name.requireInput("请输入试卷名称") ?: return
        val num = et_exam_num.text.toString()
        num.requireInput("请输入题目数量") ?: return
        val time = et_exam_time.text.toString()
        time.requireInput("请输入考试时间") ?: return

        // The selected subject's code and exam type's English name come from the current indices.
        launchNet(api.getExerciseExamAsync(
                typeCode = subjects!![subjectIndex].typeCode,
                subjectTypeEname = examTypes!![examTypeIndex].SubjectTypeEname,
                examName = name,
                num = num,
                timeLimit = time
        ), object : DialogCallback<String>(dialog = dialog("抽取中")) {
            // The returned string is not read; success alone triggers fetching the created exam.
            override fun handleResult(result: String) {
                createExam()
            }
        }, scope)
    }

    private fun createExam() {
        launchNet(api.showExamAsync(page = 1), object : DialogCallback<List<CreatExamBean.Data>>(dialog = dialog("创建中")) {
            override fun handleResult(result: List<CreatExamBean.Data>) {
                // The first entry of page 1 is taken as the exam to open.
                ExamActivity.startByExamId(activity, result[0].examID, 2)
            }
        }, scope)
    }
}
