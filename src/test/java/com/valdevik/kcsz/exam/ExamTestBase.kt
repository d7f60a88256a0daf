package com.valdevik.kcsz.exam

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.ExamApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the exam tests share: finding and clicking what the user sees, and the exam screen's pages. */
abstract class ExamTestBase : AppTest() {
    protected val app get() = RuntimeEnvironment.getApplication()

    /**
     * The context a U-job's launcher is called with: an activity (the application's own context would need
     * FLAG_ACTIVITY_NEW_TASK, which no launcher sets), whose starts land in the application's shadow too.
     */
    protected val caller: Activity by lazy { Robolectric.buildActivity(Activity::class.java).create().get() }

    /** The views under root (itself first), depth first. */
    protected fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The shown view whose text is exactly text. */
    protected fun find(root: View, text: String): TextView =
        views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }
            ?: throw AssertionError("no \"$text\" among ${texts(root)}")

    /** Clicks what shows text: the view itself or the nearest clickable view holding it. */
    protected fun click(root: View, text: String) {
        var v: View = find(root, text)
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        settle(100)
    }

    protected fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    protected fun waitText(activity: Activity, text: String) =
        waitFor("\"$text\" on ${activity.javaClass.simpleName}") { texts(activity).contains(text) }

    /** The shown dialog that holds text (tip dialogs and others are passed over). */
    protected fun dialogWith(text: String): Dialog {
        waitFor("a dialog with \"$text\"") { shownDialog(text) != null }
        return shownDialog(text)!!
    }

    private fun shownDialog(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.window != null && texts(it.window!!.decorView).any { t -> t.contains(text) }
    }

    /** The activity the application was asked to start last, built and resumed (U-jobs start this way). */
    protected fun <T : Activity> started(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing was started")
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper with its clock moved on by d (timers fire as they would). */
    protected fun idle(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /** The intent of the activity the application was asked to start last (asserts its class). */
    protected fun startedIntent(type: Class<out Activity>): Intent {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing was started")
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    /** Like next, for a start that follows a request: waits for it first. */
    protected fun <T : Activity> nextOnceStarted(from: Activity, type: Class<T>): T {
        waitFor("${type.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        return next(from, type)
    }

    /** The list row (a RecyclerView's child) that shows text. */
    protected fun row(root: View, text: String): View {
        var v: View = find(root, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** The input fields of a list's rows, in order. */
    protected fun fields(list: RecyclerView): List<EditText> = views(list).filterIsInstance<EditText>()

    /** Calls the app's own Api as the logged-in user and returns the reply's data. */
    protected fun <A, T> ask(api: Class<A>, call: A.() -> Deferred<CommonData<T>>): T? =
        runBlocking { RetrofitClient.instance.create(api).call().await() }.data

    /** The image resource an ImageView was last given. */
    protected fun imageOf(view: ImageView): Int = shadowOf(view.drawable).createdFromResId

    /** Types into a field as the user does: it gets the focus first (the exam's watchers wait for it). */
    protected fun type(field: EditText, text: String) {
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
    }

    /** Hosts a fragment in a plain activity of the test's own, as nothing in the app hosts it. */
    protected fun host(fragment: Fragment): ActivityController<FragmentActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        return host
    }

    // ------------------------------------------------------------------ the exam screen

    /** Opens a paper from its preparation screen in the mode named (练习模式 or 考试模式). */
    protected fun openExam(examId: String, mode: String): ExamActivity {
        PrepareExamAntivity.start(caller, examId)
        val prepare = started(PrepareExamAntivity::class.java)
        click(prepare, mode)
        val exam = next(prepare, ExamActivity::class.java)
        page(exam, 0)
        return exam
    }

    protected fun pager(exam: ExamActivity): RecyclerView = exam.findViewById(R.id.mRecyclerView)

    /** The page of question i (0-based) once the pager has come to rest (a rebound page is a new view). */
    protected fun page(exam: ExamActivity, i: Int): View {
        val pager = pager(exam)
        waitFor("question ${i + 1}") {
            !pager.isAnimating && pager.scrollState == RecyclerView.SCROLL_STATE_IDLE && pager.layoutManager?.findViewByPosition(i) != null
        }
        return pager.layoutManager!!.findViewByPosition(i)!!
    }

    protected fun option(page: View, i: Int): ImageView =
        page.findViewById(listOf(R.id.img_options_1, R.id.img_options_2, R.id.img_options_3, R.id.img_options_4, R.id.img_options_5)[i])

    /** Opens the answer sheet and taps question n's cell (1-based); returns its page. */
    protected fun viaSheet(exam: ExamActivity, n: Int): View {
        click(exam, "答题卡")
        click(dialogWith("答题卡 ").window!!.decorView, n.toString())
        return page(exam, n - 1)
    }

    /** Taps 交卷, checks the confirmation's message and confirms it. */
    protected fun submit(exam: ExamActivity, confirmation: String) {
        click(exam, "交卷")
        click(dialogWith(confirmation).window!!.decorView, "交卷")
    }

    /** The score dialog's view. */
    protected fun scoreDialog(): View = dialogWith("本次成绩为").window!!.decorView

    // ------------------------------------------------------------------ setup through the app's own Api

    /** Hands in a paper as ExamActivity does (answers by question code, letters for choices). */
    protected fun handIn(examId: String, answers: Map<String, String>) {
        val questions = JSONArray()
        answers.forEach { (code, answer) -> questions.put(JSONObject().put("question_code", code).put("refanswer", answer)) }
        val json = JSONObject().put("token", UserPreferences.token).put("account", UserPreferences.name)
            .put("exam_id", examId).put("testquestion", questions.toString())
        ask(ExamApi::class.java) { commitAsync(json.toString()) }
    }

    /** What the server stored of the error reports (no endpoint lists them). */
    @Suppress("UNCHECKED_CAST")
    protected fun errorReports(): List<Map<String, Any?>> {
        val field = server.store().javaClass.getDeclaredField("errorReports")
        field.isAccessible = true
        return field.get(server.store()) as List<Map<String, Any?>>
    }
}
