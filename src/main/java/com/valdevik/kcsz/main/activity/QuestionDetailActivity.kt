/*
 * Shows the graded detail of one exam question. Another screen passes an exam id and a question
 * code as intent extras, and initData requests the answer record for that pair. One callback then
 * fills the layout in a fixed order: stem and title, optional audio and original text, the user's
 * answer, the reference answer, the analysis, then up to five options. Each block is made visible
 * only when its source field has text, so skipped views keep the state the layout gives them.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.QuestionDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.getRichString
import com.valdevik.kcsz.orIfEmpty
import kotlinx.android.synthetic.main.activity_question_detail.*

class QuestionDetailActivity : BaseActivity() {

    companion object {
        /**
         * Writes the two extras under the same keys that examId and questionCode read back, so
         * renaming a key on only one side makes the lookups yield empty strings.
         */
        fun start(context: Context, id: String, questionCode: String) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra("examId", id)
            intent.putExtra("questionCode", questionCode)
            context.startActivity(intent)
        }
    }

    // Read once, on first access; a missing extra becomes an empty string rather than null, and
    // that empty value is still sent in the request.
    private val examId by lazy { intent.getStringExtra("examId") ?: "" }
    private val questionCode by lazy { intent.getStringExtra("questionCode") ?: "" }
    // Built lazily from the shared Retrofit client, on first use inside initData.
    private val api by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override fun initData() {
        // Runs the answer request in the activity's scope; every view update below happens only
        // inside handleResult, which receives the unwrapped QuestionDetailBean.
        launchNet(
            deferred = api.getAnswerAsync(
                questionCode = questionCode,
                examId = examId,
            ),
            scope = scope,
            callback = object : DialogCallback<QuestionDetailBean>() {
                override fun handleResult(result: QuestionDetailBean) {
                    // Lets the stem text scroll inside its own bounds, so a long passage stays
                    // within its view.
                    tv_question_content.movementMethod = ScrollingMovementMethod.getInstance()
                    visible(layout_anser_analysis)
                    //主答题内容
                    if (!TextUtils.isEmpty(result.data.secondquestion)) {
                        // A question with a second-level question shows primquestion in the stem
                        // view, may reveal the player, and puts secondquestion into the title view.
                        // Otherwise primquestion itself is the title.
                        visible(tv_question_content)
                        tv_question_content.text = result.data.primquestion
                        if (!TextUtils.isEmpty(result.data.secondquestion)) {
                            visible(tv_question_title)
                            tv_question_title.text =
                                getRichString(result.data.secondquestion, result.data.secondPic.orEmpty())
                        }
                        if (!TextUtils.isEmpty(result.data.AudioFiles)) {
                            visible(mPlayerView)
                        }
                    } else if (!TextUtils.isEmpty(result.data.primquestion)) {
                        visible(tv_question_title)
                        tv_question_title.text =
                            getRichString(result.data.primquestion, result.data.primpic)
                    }
                    // The original text is inserted into the R.string.original_text format string;
                    // when it is empty, layout_audio keeps its layout state.
                    if (!TextUtils.isEmpty(result.data.originaltext)) {
                        visible(layout_audio)
                        tv_original.text = String.format(getString(R.string.original_text), result.data.originaltext)

                    }
                    // useranswer comes from the top-level result, not from result.data; an empty
                    // value is shown through orIfEmpty with the fallback text.
                    tv_my_answer.text = orIfEmpty(result.useranswer, "未作答")

                    // When refanswer is empty, the reference-answer view is left unchanged.
                    if (!TextUtils.isEmpty(result.data.refanswer)) {
                        tv_true_answer.text = getRichString(
                            orIfEmpty(result.data.refanswer, "暂无信息"),
                            result.data.answerpic.orEmpty()
                        )
                    }

                    if (!TextUtils.isEmpty(result.data.discription)) {
                        visible(tv_analysis)
                        tv_analysis.text = getRichString(
                            orIfEmpty(result.data.discription, "暂无解析"),
                            result.data.discPic.orEmpty()
                        )
                    }

                    // The whole option block depends on the first option: if first is empty, no
                    // option row is shown, even when later options have text.
                    if (!TextUtils.isEmpty(result.data.first)) {
                        visible(layout_options)
                        // A failure while building any option is printed and swallowed; rows
                        // filled before it stay visible, and everything above was already set.
                        try {
                            if (!TextUtils.isEmpty(result.data.first)) {
                                tv_options_1.text =
                                    getRichString(result.data.first, result.data.firstPic.orEmpty())
                                visible(ll_options_1)
                            }
                            if (!TextUtils.isEmpty(result.data.second)) {
                                tv_options_2.text = getRichString(
                                    result.data.second,
                                    result.data.secondPic.orEmpty()
                                )
                                visible(ll_options_2)
                            }
                            if (!TextUtils.isEmpty(result.data.third)) {
                                tv_options_3.text =
                                    getRichString(result.data.third, result.data.thirdPic.orEmpty())
                                visible(ll_options_3)
                            }
                            if (!TextUtils.isEmpty(result.data.fourth)) {
                                tv_options_4.text =
                                    getRichString(
                                        result.data.fourth,
                                        result.data.fourthPic.orEmpty()
                                    )
                                visible(ll_options_4)
                            }
                            if (!TextUtils.isEmpty(result.data.fifth)) {
                                tv_options_5.text =
                                    getRichString(result.data.fifth, result.data.fifthPic.orEmpty())
                                visible(ll_options_5)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    override fun initView() {
        setToolbar("题目详情", true)
    }

    override fun getContentView(): Int {
        return R.layout.activity_question_detail
    }

    // Works together with the setToolbar call in initView, which sets the title of this toolbar.
    override fun hasToolbar(): Boolean {
        return true
    }


}
