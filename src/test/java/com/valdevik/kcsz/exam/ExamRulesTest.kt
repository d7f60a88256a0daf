package com.valdevik.kcsz.exam

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the exam rests on: choosing options, the practice reveal, the countdown, and refusals. */
class ExamRulesTest : ExamTestBase() {

    /** Single choice and judgement keep the last pick; multiple choice toggles each option; the sheet marks what is answered. */
    @Test
    fun singleChoiceKeepsOnePickAndMultipleChoiceToggles() {
        loggedIn()
        val exam = openExam("EX002", "练习模式")
        val single = page(exam, 0)
        click(single, "五十年")
        click(single, "一百年")
        assertEquals(listOf(R.mipmap.zimu_a, R.mipmap.zimu_b, R.mipmap.dadui), (0..2).map { imageOf(option(single, it)) })

        val multiple = viaSheet(exam, 2)
        listOf("不愁吃", "不愁穿", "不愁住", "不愁住").forEach { click(multiple, it) }
        assertEquals(listOf(R.mipmap.dadui, R.mipmap.dadui, R.mipmap.zimu_c), (0..2).map { imageOf(option(multiple, it)) })

        val judge = viaSheet(exam, 3)
        click(judge, "正确")
        click(judge, "错误")
        assertEquals(listOf(R.mipmap.zimu_a, R.mipmap.dadui), (0..1).map { imageOf(option(judge, it)) })

        click(exam, "答题卡")
        val cells = listOf("1", "2", "3", "4").map { find(dialogWith("答题卡 ").window!!.decorView, it).currentTextColor }
        val white = exam.getColor(R.color.white)
        assertEquals(listOf(white, white, white), cells.take(3))
        assertFalse(cells[3] == white)

        submit(exam, "您还剩余1道题未答，确定要交卷吗？")
        assertTrue(texts(scoreDialog()).contains("本次成绩为：50"))
    }

    /** 查看答案 in practice shows the current question's answer only: checks on the right options (one or several), a cross on a wrong pick, options locked. */
    @Test
    fun practiceRevealMarksTheCurrentQuestionAndLocksIt() {
        loggedIn()
        val exam = openExam("EX002", "练习模式")
        val single = page(exam, 0)
        click(single, "五十年")
        click(exam, "查看答案")
        val revealed = page(exam, 0)
        assertEquals(listOf(R.mipmap.dacuo, R.mipmap.zimu_b, R.mipmap.dadui), (0..2).map { imageOf(option(revealed, it)) })
        assertTrue(texts(revealed).containsAll(listOf("我的答案：", " A", "正确答案：", "C", "解析：")))
        assertFalse(revealed.findViewById<View>(R.id.ll_options_2).isEnabled)

        listOf("不愁吃", "不愁住").forEach { click(viaSheet(exam, 2), it) }
        click(exam, "查看答案")
        val multiple = page(exam, 1)
        assertEquals(listOf(R.mipmap.dadui, R.mipmap.dadui, R.mipmap.dacuo, R.mipmap.zimu_d), (0..3).map { imageOf(option(multiple, it)) })
        assertTrue(texts(multiple).containsAll(listOf(" A C", "A,B")))

        assertFalse(texts(viaSheet(exam, 3)).contains("解析："))
        click(exam, "查看答案")
        val unanswered = page(exam, 2)
        assertTrue(texts(unanswered).containsAll(listOf("未作答", "A", "表述正确。")))
        assertEquals(R.mipmap.dadui, imageOf(option(unanswered, 0)))
    }

    /** A page rebound to another question shows that question's picks only (EX001: 1945年 on the first, 邓小平理论 on the fifth). */
    @Test
    fun reboundPageShowsOnlyItsOwnPicks() {
        loggedIn()
        val exam = openExam("EX001", "练习模式")
        click(viaSheet(exam, 5), "邓小平理论")
        click(viaSheet(exam, 1), "1945年")
        (2..4).forEach { viaSheet(exam, it) }
        assertEquals(listOf(R.mipmap.zimu_a, R.mipmap.dadui), (0..1).map { imageOf(option(viaSheet(exam, 5), it)) })
    }

    /** A slow drag that snaps to the next page without a fling moves the controls there; on the last page the sheet's 交卷 submits. */
    @Test
    fun slowDragMovesTheControlsAndTheSheetSubmitsOnTheLastPage() {
        loggedIn()
        val exam = openExam("EX004", "练习模式")
        val pager = pager(exam)
        val down = SystemClock.uptimeMillis()
        // a tenth of the page a second, too slow to fling
        listOf(0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.2f).forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 8 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000L * i, action, pager.width * x, pager.height / 2f, 0))
        }
        page(exam, 1)
        click(exam, "查看答案")
        assertTrue(texts(page(exam, 1)).contains("正确答案："))

        click(exam, "答题卡")
        click(dialogWith("答题卡 ").window!!.decorView, "交卷")
        dialogWith("您还剩余2道题未答，确定要交卷吗？")
    }

    /** A paper that did not load leaves 纠错, 收藏 and 查看答案 nothing to act on. */
    @Test
    fun controlsDoNothingWithoutQuestions() {
        loggedIn()
        ExamActivity.startByExamId(caller, "EX999", 0)
        val exam = started(ExamActivity::class.java)
        waitFor("the failed load") { toast() == "试卷不存在" }
        listOf("纠错", "收藏", "查看答案").forEach { click(exam, it) }
        assertNull(shadowOf(exam).nextStartedActivity)
    }

    /** When the clock runs out the paper is handed in without asking (a 1-minute special practice paper). */
    @Test
    fun countdownHandsThePaperInAtZero() {
        loggedIn()
        val paper = ask(TestCenterApi::class.java) {
            getExerciseExamAsync(typeCode = "kcszys0101", subjectTypeEname = "judge", examName = "限时一分钟", num = "1", timeLimit = "1")
        }!!
        ExamActivity.startByExamId(caller, paper, 2)
        val exam = started(ExamActivity::class.java)
        click(page(exam, 0), "正确")
        val shown = exam.findViewById<TextView>(R.id.tv_time).text.toString()
        assertTrue(shown, shown <= "00:01:00" && shown > "00:00:50")
        idle(Duration.ofMinutes(1))
        assertEquals("00:00:00", exam.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals("考试时间到，自动交卷", toast())
        assertTrue(texts(scoreDialog()).contains("本次成绩为：100"))
    }

    /** No paper id opens nothing; leaving asks first. */
    @Test
    fun missingPaperOpensNothingAndLeavingAsksFirst() {
        loggedIn()
        val noPaper = launch<PrepareExamAntivity>()
        assertEquals("试卷不存在", toast())
        assertTrue(noPaper.isFinishing)
        val noExam = launch<ExamActivity>(Intent(app, ExamActivity::class.java).putExtra("type", 0))
        assertTrue(noExam.isFinishing)

        val exam = openExam("EX004", "练习模式")
        exam.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        click(dialogWith("是否退出考试").window!!.decorView, "继续")
        assertFalse(exam.isFinishing)
        exam.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        click(dialogWith("是否退出考试").window!!.decorView, "确定")
        assertTrue(exam.isFinishing)
    }
}
