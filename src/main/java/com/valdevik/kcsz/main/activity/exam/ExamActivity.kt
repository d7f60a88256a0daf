/*
 * Runs one exam session as a horizontal list that shows one question per page, with an
 * answer-sheet bottom sheet, arrow navigation, a countdown timer and submission. Questions come
 * from a network request keyed by an exam id, or from an ExamBean passed in the intent. bindExam
 * fills both adapters from the same sections. currentPosition is the shared index of the shown
 * question: the snap helper, the arrows and answer-sheet bus events write it, and navigation,
 * reveal, collect, report and submit read it. Submitting counts unanswered questions, asks for
 * confirmation, then posts every answer as JSON; in intent-bean mode it only reveals the answers.
 */
package com.valdevik.kcsz.main.activity.exam

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.SectionEntity
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.AudioPlayManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.ExamApi
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.CommitExamBean
import com.valdevik.kcsz.bean.EventExamBean
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ExamAdapter
import com.valdevik.kcsz.main.adapter.ExamBottomAdapter
import com.valdevik.kcsz.core.RetrofitClient
import kotlinx.android.synthetic.main.activity_exam.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.json.JSONArray
import org.json.JSONObject

class ExamActivity : BaseActivity() {
    private val api: ExamApi by lazy { RetrofitClient.instance[ExamApi::class.java] }
    /**
     * An empty string when the extra is missing, which sends initData down the intent-bean path
     * instead of the network request.
     */
    private val examId: String by lazy { intent.getStringExtra("examId") ?: "" }
    /**
     * Only the value 1 is acted on: it hides the collect button in initView.
     */
    private val errorFlag: Int by lazy { intent.getIntExtra("is_error", -1) }
    /**
     * When the extra is absent, getSerializableExtra gives null and casting null to the non-null
     * ExamBean throws, so the catch turns a missing or wrong-typed extra into null.
     */
    private val result by lazy {
        try {
            intent.getSerializableExtra("result") as ExamBean
        } catch (e: Exception) {
            null
        }
    }
    /**
     * Types 0 and 1 load through examAsync and any other value through exam2Async; types 1 and 2
     * hide both look-answer buttons.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }

    private val adapter: ExamAdapter by lazy { ExamAdapter() }

    private var menuHelper: ExamMenuHelper? = null
    private var countdownHelper: ExamCountdownFactory? = null

    private val bottomView: View by lazy { View.inflate(activity, R.layout.bottomsheet_exam, null) }

    private val sheetDialog by lazy { BottomSheetDialog(activity) }
    private val sheetAdapter: ExamBottomAdapter by lazy { ExamBottomAdapter() }
    /**
     * Built with the activity but only takes effect once setupRecyclerView attaches it.
     */
    private val snapHelper: PagerSnapHelper = object : PagerSnapHelper() {
        // findTargetSnapPosition runs only for flings, so this override is where a flung swipe
        // moves currentPosition. The arrows and the counter update to the target page before the
        // scroll settles.
        override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager,
                                   velocityX: Int, velocityY: Int): Int {
            // 在 findTargetSnapPosition 方法内部，通过超类的 findTargetSnapPosition 方法获取 targetPos（即捕获后的目标位置）
            val targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            // 将当前页数赋值给 currentPosition
            currentPosition = targetPos

            updateNavigation()
            return targetPos
        }

        // A slow drag snaps without a fling, to the page this finds once the drag is let go.
        override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
            val snapView = super.findSnapView(layoutManager) ?: return null
            currentPosition = layoutManager.getPosition(snapView)
            updateNavigation()
            return snapView
        }
    }

    /**
     * Index into adapter.data of the question on screen; it stays 0 while the list is empty, so
     * readers guard with indices or getOrNull.
     */
    private var currentPosition = 0



    companion object {
        /**
         * Network mode: no result extra is set, so result resolves to null and doSubmit posts
         * answers to the server.
         */
        fun startByExamId(context: Context, examId: String, type: Int) {
            val intent = Intent(context, ExamActivity::class.java)
            intent.putExtra("examId", examId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        /**
         * Review mode: no examId is put, so initData binds this bean directly and doSubmit only
         * reveals answers.
         */
        fun startWithResult(context: Context, result: ExamBean, type: Int, isError: Int) {
            val intent = Intent(context, ExamActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("result", result)
            intent.putExtra("is_error", isError)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int = R.layout.activity_exam

    override fun initData() {
        AudioPlayManager.register(this)

        // examId is never null here, so this is purely an emptiness check choosing between the
        // network and the intent bean.
        if (!examId.isNullOrEmpty()) {
            launchNet(
                if (type == 1 || type == 0) api.examAsync(
                    examId = examId
                ) else {
                    api.exam2Async(
                        examId = examId
                    )
                }, object : DialogCallback<ExamBean>() {
                    override fun handleResult(result: ExamBean) {
                        bindExam(result)
                    }
                }, scope
            )
        } else {
            if (result == null) {
                ToastUtils.showShort("试卷不存在")
                finish()
                return
            } else {
                // result is a lazy delegate, which Kotlin cannot smart-cast, so the null check
                // above has to be restated with !!.
                bindExam(result!!)
            }
        }
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity, ll_title)
        setupRecyclerView()
        setupBottomSheet()
        registerPositionBus()
        menuHelper = ExamMenuHelper(this)
        countdownHelper = ExamCountdownFactory(this)

        // Hidden in the sheet with invisible, which keeps its space, but with gone on the main
        // bar.
        if (type == 1 || type == 2) {
            invisible(bottomView.findViewById<TextView>(R.id.ll_look_answer))
            gone(ll_look_answer)
        }

        if (errorFlag == 1) {
            ll_collect.visibility = View.GONE
        }
    }


    private var countDownTimer: CountDownTimer? = null
    @ExperimentalCoroutinesApi
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayManager.unregister(this)
        menuHelper = null

        // The timer only exists if bindExam ran while countdownHelper was set; cancelling it stops
        // ticks after the activity is gone.
        countDownTimer?.cancel()
        countdownHelper = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // super.onKeyDown is skipped for back, so the framework's back handling does not run and
        // leaving goes only through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun setListener() {
        img_quit.setOnClickListener { confirmExit() }

        img_menu.setOnClickListener { menuHelper?.show() }

        ll_dtk.setOnClickListener { showAnswerSheet() }

        ll_commit.setOnClickListener { submit() }

        // 查看答案
        ll_look_answer.setOnClickListener { revealCurrentAnswer() }


        // Dismisses the sheet first so the revealed answer on the page is visible.
        bottomView.findViewById<TextView>(R.id.ll_look_answer).setOnClickListener {
            sheetDialog.dismiss()
            revealCurrentAnswer()
        }

        // 下一题
        img_next.setOnClickListener { moveToNext() }

        // 上一题
        img_previous.setOnClickListener { moveToPrevious() }

        // 收藏
        ll_collect.setOnClickListener { collectQuestion() }

        // 下一题快捷; on the last question it reads 交卷 and submits
        bottomView.findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The same button submits on the last page, matching the 交卷 label updateNavigation
            // puts on it there.
            if (currentPosition == adapter.data.size - 1) submit() else moveToNext()
        }

        // 纠错
        ll_jiucuo.setOnClickListener { reportError() }

        // This only refreshes the arrows and labels. currentPosition is changed by the snap
        // helper (on a fling or when a drag snaps), the arrow buttons and the answer sheet, not here.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateNavigation()
            }
        })

    }


    private fun setupRecyclerView() {
        // Horizontal with the PagerSnapHelper below, so each question fills one page and a swipe
        // lands on exactly one neighbour.
        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        mRecyclerView.adapter = adapter
        mRecyclerView.requestDisallowInterceptTouchEvent(true)
        snapHelper.attachToRecyclerView(mRecyclerView)
    }

    /**
     * Programmatic scrolls do not fling, so moveToNext and moveToPrevious move currentPosition
     * themselves and stay within 0..size-1 (the snap once they settle finds the same page).
     */
    private fun moveToNext() {
        // With 5 questions the upper bound is 4, so tapping next on the last page leaves
        // currentPosition at 4 and does not scroll.
        if (currentPosition < adapter.data.size - 1) {
            currentPosition++
            mRecyclerView.smoothScrollToPosition(currentPosition)
        }
        LogUtils.e("当前位置：$currentPosition")

    }

    private fun moveToPrevious() {
        if (currentPosition > 0) {
            currentPosition--
            mRecyclerView.smoothScrollToPosition(currentPosition)
        }
        LogUtils.e("当前位置：$currentPosition")

    }

    // 答题卡点击后跳转到对应试题
    private fun registerPositionBus() {
        // Answer-sheet items publish EventExamBean with a question index; registerInBus ties the
        // subscription to this activity.
        Bus.observe<EventExamBean>().subscribe {
            LogUtils.e("答题卡点击的位置：${it.position}")
            currentPosition = it.position
            // A jump without animation, so no fling happens and currentPosition has to be set by
            // hand just before.
            mRecyclerView.scrollToPosition(it.position)
            sheetDialog.dismiss()
        }.registerInBus(this)
    }

    // 纠错
    private fun reportError() {
        // Guards an empty list or an index past the end before reading the question code.
        if (currentPosition !in adapter.data.indices) return
        ReportErrorActivity.start(activity, adapter.data[currentPosition].questionCode ?: "")
    }


    @SuppressLint("SetTextI18n")
    private fun updateNavigation() {
        // The three checks run in order and later ones overwrite earlier ones: with 5 questions,
        // position 4 first gets both arrows black, then the next arrow turns gray; position 0 gets
        // the previous arrow gray.
        if (currentPosition > 0 && currentPosition <= adapter.data.size - 1) {
            img_next.setImageResource(R.mipmap.ic_exam_right_black)
            img_previous.setImageResource(R.mipmap.ic_exam_left_black)
        }
        if (currentPosition == adapter.data.size - 1) {
            img_next.setImageResource(R.mipmap.ic_exam_right_gray)
            img_previous.setImageResource(R.mipmap.ic_exam_left_black)
        }
        if (currentPosition == 0) {
            img_next.setImageResource(R.mipmap.ic_exam_right_black)
            img_previous.setImageResource(R.mipmap.ic_exam_left_gray)
        }

        // Counter shown as position plus one over size, e.g. 3/5 at index 2; it is skipped while
        // the list is empty.
        if (currentPosition <= adapter.data.size - 1) {
            bottomView.findViewById<TextView>(R.id.ll_dtk).text = "${currentPosition + 1}/${adapter.data.size}"
        }
        if (currentPosition == adapter.data.size - 1) {
            bottomView.findViewById<TextView>(R.id.tv_next).text = "交卷"
        } else {
            bottomView.findViewById<TextView>(R.id.tv_next).text = "下一题"
        }
        // Runs on every scroll event too, so any scroll of the question list, including an
        // answer-sheet jump, closes the sheet.
        if (sheetDialog.isShowing) {
            sheetDialog.dismiss()
        }
    }

    private fun revealAllAnswers() {
        adapter.data.forEach {
            it.showAnswer = 1
        }
        // A full refresh, since every item changed.
        adapter.notifyDataSetChanged()
    }

    private fun revealCurrentAnswer() {
        // getOrNull covers an empty list; items already showing their answer are left alone and
        // not redrawn.
        if (adapter.data.getOrNull(currentPosition)?.showAnswer == 0) {
            adapter.data[currentPosition].showAnswer = 1
            adapter.notifyItemChanged(currentPosition)
        }
    }


    private fun confirmExit() {
        QMUIDialog.MessageDialogBuilder(activity).setTitle("温馨提示").setMessage("是否退出考试").addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }.addAction("继续") { dialog, _ ->
            dialog.dismiss()
        }.create().show()
    }

    fun submit() {
        // submitted only turns true after the server accepts the answers, so a failed request can
        // be submitted again.
        if (submitted) {
            ToastUtils.showShort("已交卷，不能重复交卷")
            return
        }
        var unAnswered = 0
        adapter.data.forEach {
            // A question counts as unanswered only if it has no chosen option and no typed text.
            if (it.choosePositionList.size == 0 && TextUtils.isEmpty(it.inputContent)) {
                unAnswered++
            }
        }
        confirmSubmit(unAnswered)
    }

    /** 收藏 */
    fun collectQuestion() {
        // Sends the current question code with examId to the collect endpoint behind a progress
        // dialog.
        if (currentPosition !in adapter.data.indices) return
        launchNet(
            api.addQCollectAsync(
                examId = examId, questioncode = adapter.data[currentPosition].questionCode ?: ""
            ), object : DialogCallback<String>(dialog = dialog("收藏中")) {
                override fun handleResult(result: String) {
                    ToastUtils.showShort("收藏成功")
                }
            }, scope
        )

    }

    private fun setupBottomSheet() {
        val rv = bottomView.findViewById<RecyclerView>(R.id.recyclerView)
        //创建一个 GridLayoutManager 对象来管理布局
        val manager = GridLayoutManager(this, 6)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //itemType 为 -99 时独占一行，否则正常显示
                return when (sheetAdapter.getItemViewType(position)) {
                    // Section headers take all 6 spans so each section starts on its own row;
                    // every other cell takes one span.
                    SectionEntity.HEADER_TYPE -> {
                        6
                    }
                    else -> {
                        1
                    }
                }
            }
        }
        rv.layoutManager = manager
        rv.adapter = sheetAdapter
        sheetDialog.setCanceledOnTouchOutside(true)
        sheetDialog.setContentView(bottomView)
    }

    /**
     * Set by bindExam; supplies the exam name, type code, style and count for the submit payload,
     * falling back to empty or 0 before binding.
     */
    private var examResult: ExamBean? = null

    fun doSubmit() {
        // In review mode nothing is sent; answers are simply shown.
        if (result != null) {
            //显示答案
            revealAllAnswers()
            return
        }
        val json = JSONObject()
        val question = JSONArray()
        adapter.data.forEach {
            val q = JSONObject()
            // Chosen options win over typed text; e.g. positions [0, 2] are sent as AC.
            if (it.choosePositionList.size > 0) {
                q.put("refanswer", encodeChoices(it.choosePositionList))
            } else {
                q.put("refanswer", it.inputContent)
            }

            q.put("question_code", it.questionCode)
            q.put("grade", it.grade)
            q.put("questiontype", it.ename)
            q.put("basic", it.basic)
            question.put(q)
        }
        json.put("token", UserPreferences.instance.token)
        json.put("account", UserPreferences.instance.name)
        json.put("exam_id", examId)
        json.put("exam_name", examResult?.exam_name ?: "")
        json.put("exam_typecode", examResult?.exam_typecode ?: "")
        json.put("examStyle", examResult?.exam_style ?: "")
        json.put("count", examResult?.count ?: 0)
        // The question list goes in as a JSON string nested inside the outer object, not as an
        // array.
        json.put("testquestion", question.toString())

        launchNet(
            api.commitAsync(json.toString()), object : DialogCallback<CommitExamBean>(dialog = dialog("交卷中")) {
                override fun handleResult(result: CommitExamBean) {
                    showScore(result.grade)
                    // Marked only on success, together with stopping the timer so it no longer
                    // runs after the score is shown.
                    submitted = true
                    countDownTimer?.cancel()
                }
            }, scope
        )

    }

    // 答题卡
    fun showAnswerSheet() {
        // Copies each current question into the sheet entry with the same number, so the sheet
        // reflects answers chosen since it was built.
        adapter.data.forEachIndexed { _, question ->
            sheetAdapter.data.forEachIndexed { p, bottom ->
                if (bottom.entity != null && bottom.entity!!.number == question.number) {
                    sheetAdapter.data[p].entity = question
                }
            }
        }
        sheetAdapter.notifyDataSetChanged()
        sheetDialog.show()
    }

    private var submitted = false

    /** 初始化 */
    private fun bindExam(exam: ExamBean) {
        this.examResult = exam
        // Both lists come from the same sections, so the sheet's question numbers line up with the
        // pager's questions.
        val sections = ExamSectionMapper().toSections(exam)
        sheetAdapter.addData(sections)

        val questions = ExamSectionMapper().toQuestions(sections)
        LogUtils.e("试题数量：${questions.size}")
        adapter.addData(questions)

        updateNavigation()

        if (countdownHelper != null) {
            // A limit of 0 becomes 180 minutes, written back into the bean itself.
            if (exam.time_limit == 0) {
                exam.time_limit = 180
            }
            // Minutes to milliseconds: 180 becomes 180 × 60 × 1000 = 10,800,000 ms. Nothing is
            // created when countdownHelper is still null.
            countDownTimer = countdownHelper?.create((exam.time_limit * 60).toLong() * 1000)
        }
    }


    // 确认交卷
    private fun confirmSubmit(unAnswered: Int) {
        // With 3 unanswered the message reads 您还剩余3道题未答，确定要交卷吗？.
        val msg = if (unAnswered == 0) "是否确认交卷？" else String.format("您还剩余%d道题未答，确定要交卷吗？", unAnswered)
        QMUIDialog.MessageDialogBuilder(activity).setTitle("温馨提示").setMessage(msg).addAction(
            0, "交卷", QMUIDialogAction.ACTION_PROP_NEGATIVE
        ) { dialog, _ ->
            dialog.dismiss()
            doSubmit()
        }.addAction("取消") { dialog, _ ->
            dialog.dismiss()
        }.create().show()
    }


    // 显示成绩
    private fun showScore(grade: String) {
        // Not cancelable, and its only action reveals all answers, so the dialog is left by
        // viewing them.
        QMUIDialog.MessageDialogBuilder(activity).setTitle("考试结果").setCancelable(false).setMessage(String.format("本次成绩为：%s", grade)).addAction(
            0, "查看答案", QMUIDialogAction.ACTION_PROP_NEGATIVE
        ) { dialog, _ ->
            dialog.dismiss()
            revealAllAnswers() // 查看全部答案
        }.create().show()
    }

    // 将选项位置转换为字母
    private fun encodeChoices(choices: ArrayList<Int>): String {
        // Letters follow the list order, positions outside 0..4 are dropped, and an empty list
        // gives an empty string.
        var result = ""
        for (choice in choices) {
            when (choice) {
                0 -> result += "A"
                1 -> result += "B"
                2 -> result += "C"
                3 -> result += "D"
                4 -> result += "E"
            }
        }
        return result
    }
}
