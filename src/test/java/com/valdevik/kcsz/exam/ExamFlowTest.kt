/*
 * Follows a paper from the home screen's topic competitions through its preparation screen into
 * ExamActivity, in both practice and exam mode. openExam opens a paper by the mode button's label.
 * page and viaSheet reach a question's page, and submit confirms the dialog with the given prompt.
 * Each result is checked on screen and through HomeApi or MineApi, so stored scores must match
 * what the dialogs show.
 */
package com.valdevik.kcsz.exam

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.ZtjsExamActivity
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import com.valdevik.kcsz.main.activity.exam.ReportErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration

/** Topic competitions, a paper's preparation, taking it in both modes, collecting and reporting a question. */
class ExamFlowTest : ExamTestBase() {

    @Test
    fun topicCompetitionsListTheirPapers() {
        loggedIn()
        val main = launch<MainActivity>()
        click(main, "专题竞赛")
        waitText(main, "党史知识竞赛")
        assertTrue(texts(main).contains("宪法知识竞赛"))

        click(main, "党史知识竞赛")
        val papers = next(main, ZtjsExamActivity::class.java)
        waitText(papers, "党史知识竞赛初赛")
        assertTrue(texts(papers).containsAll(listOf("党史知识竞赛", "更新时间：2021-06-15", "140")))
        // A paper of the other competition must not be listed.
        assertFalse(texts(papers).contains("宪法知识竞赛"))
    }

    @Test
    fun preparedPaperIsCollectedAndUncollected() {
        loggedIn()
        ZtjsExamActivity.start(caller, "ztjs01", "党史知识竞赛")
        val papers = started(ZtjsExamActivity::class.java)
        waitText(papers, "党史知识竞赛初赛")
        click(papers, "党史知识竞赛初赛")
        val prepare = next(papers, PrepareExamAntivity::class.java)
        waitText(prepare, "党史知识竞赛初赛")
        assertTrue(texts(prepare).containsAll(listOf("发布时间：2021-06-15", "所属科目：党史知识竞赛", "练习模式", "考试模式")))
        val heart = prepare.findViewById<ImageView>(R.id.img_collect)
        // The heart shows gray before collecting, red once collected, and gray again after the
        // second tap.
        assertEquals(R.mipmap.ic_collect_gray, imageOf(heart))

        heart.performClick()
        waitFor("收藏成功") { toast() == "收藏成功" }
        assertEquals(R.mipmap.ic_collect_red, imageOf(heart))
        // The collection is checked on the server with examStyle 0, the list the collected paper
        // lands in.
        assertEquals(listOf("EX003"), ask(MineApi::class.java) { showECollectAsync(examStyle = 0, page = 1) }!!.map { it.examid })

        heart.performClick()
        waitFor("取消成功") { toast() == "取消成功" }
        assertEquals(R.mipmap.ic_collect_gray, imageOf(heart))
        assertTrue(ask(MineApi::class.java) { showECollectAsync(examStyle = 0, page = 1) }!!.isEmpty())
    }

    /** EX002: single 一百年 (C), multiple 不愁吃+不愁穿, judge 正确, fill-in 2020 (typed with spaces, stored trimmed); 25 points each. */
    @Test
    fun practiceModeRevealsAnAnswerAndScoresWhatWasGiven() {
        loggedIn()
        val exam = openExam("EX002", "练习模式")
        // 一百年 is option C, and in practice mode 查看答案 reveals the current question at once.
        click(page(exam, 0), "一百年")
        click(exam, "查看答案")
        assertTrue(texts(page(exam, 0)).containsAll(listOf("我的答案：", " C", "正确答案：", "C", "新中国成立一百年时建成社会主义现代化强国。")))

        // The fill-in question is reached through the sheet's fourth cell, and the spaces typed
        // around 2020 are dropped in the stored answer.
        type(viaSheet(exam, 4).findViewById(R.id.et_input_answer), "  2020 ")
        // Two of the four questions are answered, so the prompt counts 2 unanswered, and the score
        // is 2 × 25 = 50.
        submit(exam, "您还剩余2道题未答，确定要交卷吗？")
        assertTrue(texts(scoreDialog()).contains("本次成绩为：50"))
        click(scoreDialog(), "查看答案")
        assertTrue(texts(page(exam, 3)).containsAll(listOf("我的答案：", "2020", "正确答案：")))
        // The unanswered multiple-choice question shows 未作答 next to its correct answer A,B.
        assertTrue(texts(viaSheet(exam, 2)).containsAll(listOf("未作答", "A,B")))

        val result = ask(HomeApi::class.java) { resultsAnalysisAsync(page = 1) }!!.single()
        // The stored result must agree with the dialog: 50 points, 2 right and 2 unanswered.
        assertEquals(listOf(50.0, 2, 2), listOf(result.score, result.trueCount, result.notAnswer))
    }

    /** EX003 (15 minutes): no answer to look at, the pager's arrows, a ticking clock that stops at hand-in, a second 交卷 refused. */
    @Test
    fun examModeCountsDownAndRefusesASecondSubmit() {
        loggedIn()
        val exam = openExam("EX003", "考试模式")
        val clock = exam.findViewById<TextView>(R.id.tv_time)
        assertFalse(texts(exam).contains("查看答案"))
        val shown = clock.text.toString()
        idle(Duration.ofSeconds(3))
        // The clock reads HH:MM:SS with fixed widths, so comparing the strings compares the times.
        // A 15-minute paper starts at 00:1x:xx and reads lower after 3 s.
        assertTrue("$shown → ${clock.text}", shown.startsWith("00:1") && clock.text.toString() < shown)

        // The three questions of EX003 are answered in turn using the next arrow, all correctly,
        // which gives 100.
        click(page(exam, 0), "1921年")
        exam.findViewById<View>(R.id.img_next).performClick()
        click(page(exam, 1), "正确")
        exam.findViewById<View>(R.id.img_next).performClick()
        type(page(exam, 2).findViewById<EditText>(R.id.et_input_answer), "1936")
        submit(exam, "是否确认交卷？")
        assertTrue(texts(scoreDialog()).contains("本次成绩为：100"))

        // A second 交卷 after hand-in is refused with a toast and does not submit again.
        click(exam, "交卷")
        assertEquals("已交卷，不能重复交卷", toast())
        val stopped = clock.text.toString()
        // Idling 15 minutes, the whole exam length, leaves the clock as it was when the paper was
        // handed in.
        idle(Duration.ofMinutes(15))
        assertEquals(stopped, clock.text.toString())
        // Only one result is stored, so the refused second submit left nothing behind.
        assertEquals(listOf(100.0), ask(HomeApi::class.java) { resultsAnalysisAsync(page = 1) }!!.map { it.score })
    }

    @Test
    fun questionIsCollectedWhileAnsweringAndAnErrorReported() {
        loggedIn()
        val exam = openExam("EX003", "练习模式")
        click(exam, "收藏")
        waitFor("收藏成功") { toast() == "收藏成功" }
        // Collecting while answering stores the question on screen, Q013, the first question of
        // EX003.
        assertEquals(listOf("Q013"), ask(MineApi::class.java) { showQCollectAsync(page = 1) }!!.map { it.questioncode })

        click(exam, "纠错")
        val report = next(exam, ReportErrorActivity::class.java)
        click(report, "答案错误")
        type(report.findViewById(R.id.et_content), "应为1921年7月")
        click(report, "提交")
        waitFor("提交成功") { toast() == "提交成功" }
        assertTrue(report.isFinishing)
        val stored = errorReports().single()
        // The report is stored with the question code, the chosen error type and the typed text.
        assertEquals(listOf("Q013", "答案错误", "应为1921年7月"), listOf(stored["question_code"], stored["err_type"], stored["err_content"]))
    }
}
