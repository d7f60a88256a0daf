/*
 * Opens each exam-centre screen directly, with the extras or the UserPreferences subject its
 * launcher would set, and checks it against the test server's data. Most tests call loggedIn
 * first, then pick a subject with subject(); the list screens are expected to show only that
 * subject's items. Answers are seeded with handIn before a screen opens. The outcome is checked
 * both on screen and by querying the APIs through ask, so a test fails if the screen and the
 * stored data disagree.
 */
package com.valdevik.kcsz.exam

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.ExamApi
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.main.activity.CreatHistoryActivity
import com.valdevik.kcsz.main.activity.EditNotesActivity
import com.valdevik.kcsz.main.activity.ErrorExamNumActivity
import com.valdevik.kcsz.main.activity.ErrorQuestionActivity
import com.valdevik.kcsz.main.activity.ExamCalendarActivity
import com.valdevik.kcsz.main.activity.FastSearchActivity
import com.valdevik.kcsz.main.activity.MyExamActivity
import com.valdevik.kcsz.main.activity.NotesActivity
import com.valdevik.kcsz.main.activity.NotesDetailActivity
import com.valdevik.kcsz.main.activity.PlanDetailActivity
import com.valdevik.kcsz.main.activity.QuestionDetailActivity
import com.valdevik.kcsz.main.activity.RandomExamActivity
import com.valdevik.kcsz.main.activity.RandomExamNumActivity
import com.valdevik.kcsz.main.activity.ResultsAnalysisActivity
import com.valdevik.kcsz.main.activity.ResultsAnalysisDetailActivity
import com.valdevik.kcsz.main.activity.SelfTestActivity
import com.valdevik.kcsz.main.activity.SpecialPracticeActivity
import com.valdevik.kcsz.main.activity.TypeListActivity
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import com.valdevik.kcsz.main.fragment.ExamCenterFragment
import com.valdevik.kcsz.main.fragment.RelevantPapersFragment
import com.valdevik.kcsz.main.fragment.TestInformationFragment
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartType
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartView
import org.jetbrains.anko.startActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The exam centre's screens (nothing in the app opens them), each started with its launcher's extras. */
class ExamCentreTest : ExamTestBase() {
    /**
     * The stem of question Q009, matched as displayed text in the wrong-question tests.
     */
    private val q009 = "“两个一百年”奋斗目标中，第二个百年目标是在新中国成立多少年时实现？"

    /**
     * Sets the subject the way the picker does: the picker test below expects the same code in
     * typeCode and typeCode2 and the name in typeText.
     */
    private fun subject(code: String, name: String) {
        UserPreferences.typeCode = code
        UserPreferences.typeCode2 = code
        UserPreferences.typeText = name
    }

    @Test
    fun examCentreHasTheSubjectPickedFirstThenOpensItsShortcuts() {
        loggedIn()
        val host = host(ExamCenterFragment())
        // The fragment loads its content asynchronously, so the test waits for a known paper title
        // before tapping a shortcut.
        waitText(host.get(), "党史知识竞赛初赛")
        // With no subject picked yet, 自测练习 opens the subject picker instead of SelfTestActivity;
        // the same tap after picking opens SelfTestActivity.
        click(host.get(), "自测练习")
        val picker = started(TypeListActivity::class.java)
        waitText(picker, "伟大复兴中国梦")
        click(picker, "伟大复兴中国梦")
        assertTrue(picker.isFinishing)
        assertEquals(listOf("kcszys02", "kcszys02", "伟大复兴中国梦"),
            listOf(UserPreferences.typeCode, UserPreferences.typeCode2, UserPreferences.typeText))

        // Pausing and resuming the host is what makes the fragment show the newly picked subject.
        host.pause().resume()
        assertTrue(texts(host.get()).contains("伟大复兴中国梦"))
        click(host.get(), "自测练习")
        startedIntent(SelfTestActivity::class.java)
        click(host.get(), "错题记录")
        // The record is opened with type "1", the same value the next test passes to
        // ErrorQuestionActivity.start.
        assertEquals("1", startedIntent(ErrorQuestionActivity::class.java).getStringExtra("type"))
    }

    @Test
    fun selfTestListsThePapersOfTheChosenSubject() {
        loggedIn()
        subject("kcszys01", "中国特色社会主义")
        // No extras are passed, so the list depends only on the subject set in UserPreferences.
        caller.startActivity<SelfTestActivity>()
        val list = started(SelfTestActivity::class.java)
        waitText(list, "中国特色社会主义真题卷（一）")
        assertTrue(texts(list).containsAll(listOf("中国特色社会主义", "更新时间：2024-06-01")))
        // A paper of the other subject must not be listed.
        assertFalse(texts(list).contains("伟大复兴中国梦模拟卷"))
        click(list, "中国特色社会主义真题卷（一）")
        // Tapping a paper opens its preparation screen with the paper's id in the examId extra.
        assertEquals("EX001", next(list, PrepareExamAntivity::class.java).intent.getStringExtra("examId"))
    }

    @Test
    fun wrongQuestionRecordShowsTheAnswerCollectsAndDeletes() {
        loggedIn()
        // Answering A to Q009 records a wrong answer, because the correct answer is C, as the
        // detail screen below shows.
        handIn("EX002", mapOf("Q009" to "A"))
        subject("kcszys02", "伟大复兴中国梦")
        ErrorQuestionActivity.start(caller, "1")
        val record = started(ErrorQuestionActivity::class.java)
        waitText(record, "我的答案：A")
        assertTrue(texts(record).containsAll(listOf("错题记录", "单选题", q009)))

        // 查看答案 opens a separate detail screen with the options, both answers and the explanation.
        click(record, "查看答案")
        val detail = next(record, QuestionDetailActivity::class.java)
        waitText(detail, "新中国成立一百年时建成社会主义现代化强国。")
        assertTrue(texts(detail).containsAll(listOf(q009, "五十年", "一百年", "我的答案：", "A", "正确答案：", "C")))
        // a question without a second-level question has its stem as the title
        assertEquals(listOf(q009), texts(detail.findViewById<View>(R.id.tv_question_title)))

        // Collecting from the record adds Q009 to the question collection, checked through MineApi
        // rather than on screen.
        click(record, "收藏")
        waitFor("收藏成功") { toast() == "收藏成功" }
        assertEquals(listOf("Q009"), ask(MineApi::class.java) { showQCollectAsync(page = 1) }!!.map { it.questioncode })
        click(record, "删除")
        waitFor("删除成功") { toast() == "删除成功" }
        // settle lets the list refresh after the deletion before the row is checked to be gone.
        settle()
        assertFalse(texts(record).contains(q009))
        assertTrue(ask(MineApi::class.java) { getErrQuestionListAsync(page = 1) }!!.isEmpty())
    }

    @Test
    fun paperFromWrongQuestionsTakesTheCountsAndOnlyRevealsOnSubmit() {
        loggedIn()
        // Two wrong answers, Q009 and Q011, give the total of 2 that tv_error_num must show.
        handIn("EX002", mapOf("Q009" to "A", "Q011" to "B"))
        subject("kcszys02", "伟大复兴中国梦")
        ErrorExamNumActivity.start(caller, "kcszys02")
        val builder = started(ErrorExamNumActivity::class.java)
        waitText(builder, "判断题")
        assertEquals("2", builder.findViewById<TextView>(R.id.tv_error_num).text.toString())
        val counts = fields(builder.findViewById(R.id.recyclerView))
        // The first type row gets 2, which is refused with a toast; 1 in the same row is accepted
        // below and gives a one-question paper, shown as 1/1.
        type(counts[0], "2")
        click(builder, "开始组卷")
        assertEquals("请输入正确的题目数量", toast())

        type(counts[0], "1")
        click(builder, "开始组卷")
        // The exam screen is waited for, not read at once, because it starts only after the paper
        // is built.
        val exam = nextOnceStarted(builder, ExamActivity::class.java)
        assertTrue(texts(page(exam, 0)).containsAll(listOf("单选题", "1/1", q009)))
        // A paper built from wrong questions has no 收藏 control.
        assertFalse(texts(exam).contains("收藏"))
        // 一百年 is option C, so after submitting, the page shows the submitted answer as " C".
        click(page(exam, 0), "一百年")
        submit(exam, "是否确认交卷？")
        settle()
        assertTrue(texts(page(exam, 0)).containsAll(listOf("我的答案：", " C", "正确答案：")))
        // Submitting the built paper adds exactly one entry to the results analysis.
        assertEquals(1, ask(HomeApi::class.java) { resultsAnalysisAsync(page = 1) }!!.size)
    }

    @Test
    fun randomExamIsDrawnByTypeCountsAndKeptInItsHistory() {
        loggedIn()
        subject("kcszys01", "中国特色社会主义")
        caller.startActivity<RandomExamActivity>()
        val form = started(RandomExamActivity::class.java)
        waitText(form, "道路自信")
        click(form, "道路自信")
        // The knowledge point is chosen from a dialog opened by tapping the current one, 道路自信.
        click(dialogWith("理论自信").window!!.decorView, "理论自信")
        type(form.findViewById(R.id.et_exam_name), "理论随机卷")
        type(form.findViewById(R.id.et_exam_time), "30")
        click(form, "下一步")

        val counts = next(form, RandomExamNumActivity::class.java)
        waitText(counts, "判断题")
        val list = counts.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the first and third type rows get 1, so the drawn paper holds 1 + 1 = 2 questions,
        // and the first page shows 1/2.
        type(fields(list)[0], "1")
        type(fields(list)[2], "1")
        click(counts, "开始考试")
        val exam = nextOnceStarted(counts, ExamActivity::class.java)
        assertTrue(texts(page(exam, 0)).containsAll(listOf("单选题", "1/2", "实事求是思想路线的核心是？")))
        assertTrue(texts(viaSheet(exam, 2)).contains("理论自信不属于“四个自信”。"))

        // The form is still open under the exam, so its history button works and lists the paper
        // under the name typed above.
        click(form, "历史记录")
        val history = next(form, CreatHistoryActivity::class.java)
        waitText(history, "理论随机卷")
    }

    @Test
    fun specialPracticeDrawsOneQuestionTypeAndKeepsItInItsHistory() {
        loggedIn()
        subject("kcszys01", "中国特色社会主义")
        caller.startActivity<SpecialPracticeActivity>()
        val form = started(SpecialPracticeActivity::class.java)
        waitText(form, "单选题")
        assertTrue(texts(form).contains("道路自信"))
        click(form, "单选题")
        // The question type is switched from 单选题 to 判断题 in a dialog, and the drawn page is
        // expected to show 判断题.
        click(dialogWith("判断题").window!!.decorView, "判断题")
        type(form.findViewById(R.id.et_exam_name), "判断专练")
        // One question and ten minutes give a one-question judgement paper, shown as 1/1.
        type(form.findViewById(R.id.et_exam_num), "1")
        type(form.findViewById(R.id.et_exam_time), "10")
        click(form, "开始练习")

        val exam = nextOnceStarted(form, ExamActivity::class.java)
        assertTrue(texts(page(exam, 0)).containsAll(listOf("判断题", "1/1", "改革开放是决定当代中国命运的关键一招。")))
        click(form, "历史记录")
        val history = next(form, CreatHistoryActivity::class.java)
        waitText(history, "判断专练")
    }

    @Test
    fun myPapersShowStartedFinishedAndCollectedOnesAndACollectedQuestionIsDropped() {
        loggedIn()
        // Each call seeds one tab. Fetching EX001 puts it among the started papers, and handing in
        // EX002 makes it finished. EX003 is collected as a paper, and Q016 of EX004 as a question.
        ask(ExamApi::class.java) { examAsync(examId = "EX001") }
        handIn("EX002", mapOf("Q009" to "C"))
        ask(ExamApi::class.java) { addCollectAsync(examId = "EX003") }
        ask(ExamApi::class.java) { addQCollectAsync(examId = "EX004", questioncode = "Q016") }
        caller.startActivity<MyExamActivity>()
        val mine = started(MyExamActivity::class.java)
        waitText(mine, "中国特色社会主义真题卷（一）")
        click(mine, "搜索")
        // 搜索 is only checked by the class of the started intent; the search screen itself is not
        // opened.
        assertEquals(FastSearchActivity::class.java.name, shadowOf(mine).nextStartedActivity.component?.className)
        click(mine, "已完成的试卷")
        waitText(mine, "伟大复兴中国梦模拟卷")
        click(mine, "我收藏的试卷")
        waitText(mine, "党史知识竞赛初赛")
        click(mine, "我收藏的试题")
        waitText(mine, "我国现行宪法颁布于哪一年？")

        // The collected question's detail shows its explanation, and 取消收藏 on the list then empties
        // the question collection.
        click(mine, "查看答案")
        val detail = next(mine, QuestionDetailActivity::class.java)
        waitText(detail, "现行宪法于1982年颁布。")
        click(mine, "取消收藏")
        waitFor("取消成功") { toast() == "取消成功" }
        assertTrue(ask(MineApi::class.java) { showQCollectAsync(page = 1) }!!.isEmpty())
    }

    @Test
    fun examCalendarListsTheDatesOfTheChosenSubject() {
        loggedIn()
        subject("kcszys01", "中国特色社会主义")
        caller.startActivity<ExamCalendarActivity>()
        val calendar = started(ExamCalendarActivity::class.java)
        waitText(calendar, "中国特色社会主义专题测试")
        assertTrue(texts(calendar).containsAll(listOf("月历", "中国特色社会主义专题测试报名", "2026-04-12", "线上考试，时长30分钟。")))
        // A calendar entry of the other subject must not appear.
        assertFalse(texts(calendar).contains("伟大复兴中国梦主题测试"))
    }

    @Test
    fun resultsAnalysisListsPapersAndPiesTheAnswers() {
        loggedIn()
        // Q009 answered C is right and Q010 answered A is wrong. EX002 has 4 questions, which
        // leaves 1 right, 1 wrong and 2 unanswered, the counts and pie slices expected below.
        handIn("EX002", mapOf("Q009" to "C", "Q010" to "A"))
        // A special-practice paper is handed in too, with no answers, and the results list must
        // leave it out.
        val practice = ask(TestCenterApi::class.java) {
            getExerciseExamAsync(typeCode = "kcszys01", subjectTypeEname = "single", examName = "单选专练", num = "1", timeLimit = "5")
        }!!
        handIn(practice, emptyMap())
        caller.startActivity<ResultsAnalysisActivity>()
        val list = started(ResultsAnalysisActivity::class.java)
        waitText(list, "伟大复兴中国梦模拟卷")
        assertFalse(texts(list).contains("单选专练"))

        click(list, "伟大复兴中国梦模拟卷")
        val detail = next(list, ResultsAnalysisDetailActivity::class.java)
        assertEquals(listOf("1", "1", "4"), listOf(R.id.tv_true_count, R.id.tv_error_count, R.id.tv_all_count)
            .map { detail.findViewById<TextView>(it).text.toString() })
        val pie = detail.findViewById<AAChartView>(R.id.pieChart).chartModel!!
        assertEquals(AAChartType.Pie, pie.chartType)
        // Each pie point is an array of label and count, so each is turned into a list before
        // comparing.
        assertEquals(listOf(listOf("正确", 1), listOf("错误", 1), listOf("未答", 2)),
            pie.series!!.single().data!!.map { (it as Array<*>).toList() })
        click(detail, "查看试卷")
        val paper = next(detail, ExamActivity::class.java).intent
        // The paper reopens as EX002 with type 1; -1 is only the default that would show if the
        // extra were missing.
        assertEquals(listOf("EX002", 1), listOf(paper.getStringExtra("examId"), paper.getIntExtra("type", -1)))
    }

    @Test
    fun notesAreAddedReadEditedAndDeleted() {
        loggedIn()
        // no notes yet: the empty view
        caller.startActivity<NotesActivity>()
        waitText(started(NotesActivity::class.java), "暂无数据")
        // Started with 1, an empty string and two nulls, the editor adds a new note, as the 添加成功
        // toast confirms.
        EditNotesActivity.start(caller, 1, "", null, null)
        val add = started(EditNotesActivity::class.java)
        type(add.findViewById(R.id.etTitle), "唯物史观笔记")
        type(add.findViewById(R.id.etContent), "生产力决定生产关系")
        add.findViewById<View>(R.id.btConfirm).performClick()
        waitFor("添加成功") { toast() == "添加成功" }
        assertTrue(add.isFinishing)

        caller.startActivity<NotesActivity>()
        val notes = started(NotesActivity::class.java)
        waitText(notes, "唯物史观笔记")
        click(notes, "唯物史观笔记")
        assertTrue(texts(next(notes, NotesDetailActivity::class.java)).containsAll(listOf("唯物史观笔记", "生产力决定生产关系")))

        click(notes, "编辑")
        // The edit screen comes filled with the note's current title.
        val edit = next(notes, EditNotesActivity::class.java)
        assertEquals("唯物史观笔记", edit.findViewById<EditText>(R.id.etTitle).text.toString())
        type(edit.findViewById(R.id.etTitle), "唯物史观读书笔记")
        edit.findViewById<View>(R.id.btConfirm).performClick()
        waitFor("修改成功") { toast() == "修改成功" }
        waitText(notes, "唯物史观读书笔记")

        // Deletion starts from a long press on the row and needs confirming in a dialog.
        row(notes.window.decorView, "唯物史观读书笔记").performLongClick()
        click(dialogWith("确定要删除吗？").window!!.decorView, "删除")
        waitFor("删除成功") { toast() == "删除成功" }
        settle()
        assertFalse(texts(notes).contains("唯物史观读书笔记"))
        // Once the note is deleted, the notes API returns an empty first page.
        assertTrue(ask(MineApi::class.java) { learningNotesAsync(page = 1) }!!.isEmpty())
    }

    @Test
    fun courseExamInformationUnfoldsAndRelatedPapersOpen() {
        loggedIn()
        // Both fragments read the course from their courseId argument.
        val info = host(TestInformationFragment().apply { arguments = bundleOf("courseId" to "K001") }).get()
        waitText(info, "考试简介")
        // The exam introduction stays folded until its heading is tapped.
        assertFalse(texts(info).contains("考查唯物史观基本原理的掌握情况。"))
        click(info, "考试简介")
        waitText(info, "考查唯物史观基本原理的掌握情况。")

        val papers = host(RelevantPapersFragment().apply { arguments = bundleOf("courseId" to "K001") }).get()
        waitText(papers, "中国特色社会主义真题卷（一）")
        click(papers, "中国特色社会主义真题卷（一）")
        assertEquals("EX001", startedIntent(PrepareExamAntivity::class.java).getStringExtra("examId"))
    }

    @Test
    fun planDetailShowsItsTitleAndContent() {
        // No loggedIn call is made here; the screen shows what its two extras hold, and the back
        // button closes it.
        val plan = launch<PlanDetailActivity>(Intent(app, PlanDetailActivity::class.java)
            .putExtra("title", "第三周学习计划").putExtra("content", "完成唯物史观十讲第二讲"))
        assertTrue(texts(plan).containsAll(listOf("第三周学习计划", "完成唯物史观十讲第二讲")))
        plan.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(plan.isFinishing)
    }
}
