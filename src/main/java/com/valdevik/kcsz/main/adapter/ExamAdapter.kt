/*
 * Binds each exam question into one row of a list, showing either a free-text answer box or up to
 * five lettered option rows, an optional audio player, and an answer-and-analysis section. The
 * learner's state lives on the bound ExamBean.Children item itself: click listeners change
 * choosePositionList and a text watcher changes inputContent. Every rebind rebuilds the row from
 * that state, so a recycled view shows the new item's picks and not the old row's. The showAnswer
 * flag switches the options between open picking and a locked view that marks right and wrong
 * letters.
 */
package com.valdevik.kcsz.main.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.getRichString
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.main.activity.exam.AudioPlayView
import com.valdevik.kcsz.orIfEmpty
import com.valdevik.kcsz.widget.QuestionTextView
import com.valdevik.kcsz.R

/**
 * Each row is bound from an ExamBean.Children; the size of the adapter's data list is used as the
 * total in the question counter.
 */
class ExamAdapter : BaseQuickAdapter<ExamBean.Children, BaseViewHolder>(R.layout.item_exam) {

    /**
     * Binds in a fixed order: stem first, then the answer area, then audio, then the answer
     * section. The answer section comes last because it reads choosePositionList and inputContent
     * as they stand after the answer area is set up.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: ExamBean.Children) {
        // 基础信息（题型、序号、题干）
        bindBasicInfo(holder, item)

        // 作答区域（输入框/选项）
        if (TextUtils.isEmpty(item.first)) {
            // An empty first option marks a free-text question, so the input box is shown and the
            // option block is hidden; any non-empty first option gives the option layout instead.
            holder.getView<EditText>(ViewIds.et_input_answer).visibility = View.VISIBLE
            bindInputAnswer(editText = holder.getView(ViewIds.et_input_answer), children = item)
            holder.getView<LinearLayout>(ViewIds.layout_options).visibility = View.GONE
        } else {
            holder.getView<EditText>(ViewIds.et_input_answer).visibility = View.GONE
            holder.getView<LinearLayout>(ViewIds.layout_options).visibility = View.VISIBLE
            bindOptions(holder, item)
        }

        // 音频/播放器绑定
        if (TextUtils.isEmpty(item.audioFiles)) {
            // The player is hidden when audioFiles is empty, so a recycled row does not keep
            // showing the previous item's player.
            holder.getView<AudioPlayView>(ViewIds.mPlayerView)?.visibility = View.GONE
        } else {
            holder.getView<AudioPlayView>(ViewIds.mPlayerView)?.visibility = View.VISIBLE
            // The audioFiles name is put into a fixed format string, and the row's adapter
            // position is passed along with it.
            holder.getView<AudioPlayView>(ViewIds.mPlayerView)?.loadMedia(
                String.format("http://audio.example/Sound//%s.mp3", item.audioFiles!!),
                holder.adapterPosition)
        }

        // 解析区域（答案、原文、解析）
        bindAnswerSection(holder, item)
    }

    /**
     * 绑定基础信息（题型、序号、题干、组合题标题）
     */
    private fun bindBasicInfo(holder: BaseViewHolder, item: ExamBean.Children) {
        holder.getView<TextView>(ViewIds.tv_type).text = item.cname
        // adapterPosition starts at 0, so the third row of a 20-item list reads "3/20".
        holder.getView<TextView>(ViewIds.tv_num).text = (holder.adapterPosition + 1).toString() +
                "/" + data.size

        // Lets a long shared stem scroll inside its own view instead of making the row taller.
        holder.getView<TextView>(ViewIds.tv_question_content).movementMethod =
            ScrollingMovementMethod.getInstance()

        // The group stem wins when it is non-empty; otherwise primquestion is used, and a null
        // gives "". For example, groupcodeprimquestion "" and primquestion "Read the text" give
        // "Read the text".
        val primquestion = if (item.groupcodeprimquestion.isNullOrEmpty())
            item.primquestion ?: ""
        else item.groupcodeprimquestion ?: ""

        // For a sub-question, the title shows secondQuestion and the shared stem goes in the
        // content view below it, hidden when empty. For a standalone question, the stem itself
        // becomes the title and the content view is hidden.
        if (item.hasChildren != 0) {
            holder.getView<QuestionTextView>(ViewIds.tv_question_title).text =
                getRichString(item.secondQuestion ?: "", item.primPic ?: "")
            if (primquestion.isEmpty()) {
                holder.getView<TextView>(ViewIds.tv_question_content).visibility = View.GONE
            } else {
                holder.getView<TextView>(ViewIds.tv_question_content).visibility = View.VISIBLE
                holder.getView<TextView>(ViewIds.tv_question_content).text = primquestion
            }
        } else {
            holder.getView<QuestionTextView>(ViewIds.tv_question_title).text =
                getRichString(primquestion, item.primPic ?: "")
            holder.getView<TextView>(ViewIds.tv_question_content).visibility = View.GONE
        }
    }

    /**
     * 绑定选项（A-E）
     */
    private fun bindOptions(holder: BaseViewHolder, children: ExamBean.Children) {
        // The row, icon and letter-image lists run in parallel: index 0 to 4 is option A to E in
        // all three.
        val ll_options = arrayListOf(
            holder.getView<LinearLayout>(ViewIds.ll_options_1),
            holder.getView<LinearLayout>(ViewIds.ll_options_2),
            holder.getView<LinearLayout>(ViewIds.ll_options_3),
            holder.getView<LinearLayout>(ViewIds.ll_options_4),
            holder.getView<LinearLayout>(ViewIds.ll_options_5))
        val img_options = arrayListOf(
            holder.getView<ImageView>(ViewIds.img_options_1),
            holder.getView<ImageView>(ViewIds.img_options_2),
            holder.getView<ImageView>(ViewIds.img_options_3),
            holder.getView<ImageView>(ViewIds.img_options_4),
            holder.getView<ImageView>(ViewIds.img_options_5))
        val zimuList = arrayListOf(R.mipmap.zimu_a, R.mipmap.zimu_b,
            R.mipmap.zimu_c, R.mipmap.zimu_d, R.mipmap.zimu_e)

        // 绑定点击事件
        for (x in ll_options.indices) {
            // Each row is hidden and given a new listener for this item, because recycled views
            // keep the last item's visibility and listener. Rows are made visible again below only
            // when their option text is non-empty.
            ll_options[x].visibility = View.GONE
            // The listener captures this item and this row's index, so a click updates the item
            // that is bound now.
            ll_options[x].setOnClickListener(OptionClickListener(x, this, children, img_options, zimuList))
        }

        // 恢复已选状态（对号）
        if (children.choosePositionList.isEmpty()) {
            // With no picks, all icons go back to their letter images. With picks, they go back as
            // well and then only the chosen rows are set to the check mark.
            resetOptionImages(img_options, zimuList)
        } else {
            resetOptionImages(img_options, zimuList)
            for (i in children.choosePositionList) {
                // choosePositionList holds 0-based indices, so [0, 2] puts the check mark on A and
                // C.
                img_options[i].setImageResource(R.mipmap.dadui)
            }
        }

        // 绑定选项文字与显示
        try {
            // A row is shown only when its own text is non-empty. With first and second filled and
            // third to fifth empty, only rows A and B appear.
            if (!TextUtils.isEmpty(children.first)) {
                holder.getView<QuestionTextView>(ViewIds.tv_options_1).text =
                    getRichString(children.first, children.firstPic ?: "")
                holder.getView<LinearLayout>(ViewIds.ll_options_1).visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(children.second)) {
                holder.getView<QuestionTextView>(ViewIds.tv_options_2).text =
                    getRichString(children.second, children.secondPic ?: "")
                holder.getView<LinearLayout>(ViewIds.ll_options_2).visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(children.third)) {
                holder.getView<QuestionTextView>(ViewIds.tv_options_3).text =
                    getRichString(children.third, children.thirdPic ?: "")
                holder.getView<LinearLayout>(ViewIds.ll_options_3).visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(children.fourth)) {
                holder.getView<QuestionTextView>(ViewIds.tv_options_4).text =
                    getRichString(children.fourth, children.fourthPic ?: "")
                holder.getView<LinearLayout>(ViewIds.ll_options_4).visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(children.fifth)) {
                holder.getView<QuestionTextView>(ViewIds.tv_options_5).text =
                    getRichString(children.fifth, children.fifthPic ?: "")
                holder.getView<LinearLayout>(ViewIds.ll_options_5).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 已显示答案时，禁止选择并显示对错
        if (children.showAnswer == 1) {
            // Disabling the rows keeps revealed answers from being changed by clicks. The icons
            // are then repainted to show the result instead of the picks.
            for (ll in ll_options) {
                ll.isEnabled = false
            }
            resetOptionImages(img_options, zimuList)
            try {
                // Full-width commas are normalized before splitting and each letter is trimmed and
                // upper-cased, so "A，C", "A,C" and "a, c" all give ["A", "C"].
                val refanswer = (children.refanswer ?: "").replace("，", ",").split(",").map { it.trim().uppercase() }
                // Each letter in the reference answer gets the check mark. With refanswer "A,C"
                // and picks [1, 2], A and C are checked first.
                for (answer in refanswer) {
                    if (!TextUtils.isEmpty(answer)) {
                        img_options[letterToIndex(answer)].setImageResource(R.mipmap.dadui)
                    }
                }
                // Picks whose letter is not in the reference answer get the cross. In that example
                // B, index 1, is crossed, while C keeps its check.
                for (choose in children.choosePositionList) {
                    if (!refanswer.contains(indexToLetter(choose))) {
                        img_options[choose].setImageResource(R.mipmap.dacuo)
                    }
                }
            } catch (e: Exception) { }
        } else {
            // When the answer is not revealed, the rows are enabled again, since a recycled row
            // may have been locked by an earlier item.
            for (ll in ll_options) {
                ll.isEnabled = true
            }
        }
    }

    /**
     * 选项点击监听器
     */
    private class OptionClickListener(
        private val index: Int,
        private val adapter: ExamAdapter,
        private val children: ExamBean.Children,
        private val imageViews: ArrayList<ImageView>,
        private val imageResList: ArrayList<Int>
    ) : View.OnClickListener {
        /**
         * Changes only the item's pick list and the icons; it does not rebind the row, so the
         * answer section updates on the next bind.
         */
        override fun onClick(view: View?) {
            // The basic codes "1", "5" and "7" are treated as single choice; any other value
            // toggles picks. For example, clicking B and then D on a "1" question leaves [3],
            // while on any other code it leaves [1, 3].
            if (children.basic == "1" || children.basic == "5" || children.basic == "7") {
                // 单选：只保留当前选项
                adapter.resetOptionImages(imageViews, imageResList)
                // Clearing before adding keeps at most one index in the list for single-choice
                // questions.
                children.choosePositionList.clear()
                imageViews[index].setImageResource(R.mipmap.dadui)
                children.choosePositionList.add(index)
            } else {
                // 多选：点击切换选中/取消
                if (children.choosePositionList.contains(index)) {
                    children.choosePositionList.remove(index)
                    imageViews[index].setImageResource(imageResList[index])
                } else {
                    imageViews[index].setImageResource(R.mipmap.dadui)
                    children.choosePositionList.add(index)
                }
            }
        }
    }

    /**
     * 绑定作答输入框（无选项时）
     */
    private fun bindInputAnswer(editText: EditText, children: ExamBean.Children) {
        // A field rebound while it has focus still holds the previous item's watcher; the previous
        // listener takes it off before the setText calls below.
        editText.onFocusChangeListener?.onFocusChange(editText, false)
        // Clears text left over from the recycled row before loading this item's saved answer. No
        // watcher is attached at this point, so these setText calls do not write back into the
        // item.
        editText.setText("")
        if (!TextUtils.isEmpty(children.inputContent)) {
            editText.setText(children.inputContent)
        }
        // 同一个监听器，失去焦点时才能正确移除
        val inputWatcher = createInputWatcher(children)
        // The watcher is attached only while the field has focus, so text set by code during later
        // rebinds is never saved as typed input.
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    editText.addTextChangedListener(inputWatcher)
                } else {
                    editText.removeTextChangedListener(inputWatcher)
                }
            }
        }
        // When the field already has focus at bind time, no focus change will fire, so the watcher
        // is attached at once.
        if (editText.hasFocus()) editText.addTextChangedListener(inputWatcher)
    }

    private fun createInputWatcher(children: ExamBean.Children): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            /**
             * Whitespace-only input passes the emptiness check but is trimmed to "", so "  " is
             * saved as "", while " ab " is saved as "ab".
             */
            override fun afterTextChanged(editable: Editable?) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    children.inputContent = editable.toString().trim()
                } else {
                    children.inputContent = ""
                }
            }
        }
    }

    /**
     * 绑定答案/原文/解析区域
     */
    private fun bindAnswerSection(holder: BaseViewHolder, children: ExamBean.Children) {
        // 是否显示解析
        if (children.showAnswer == 0) {
            // Only 0 hides the section; any other showAnswer value shows it. The option marking in
            // bindOptions happens only for 1.
            holder.getView<LinearLayout>(ViewIds.layout_anser_analysis)?.visibility = View.GONE
        } else {
            holder.getView<LinearLayout>(ViewIds.layout_anser_analysis)?.visibility = View.VISIBLE
        }

        // 原文
        if (!TextUtils.isEmpty(children.originalText)) {
            // The original text is inserted into the R.string.original_text format string.
            holder.getView<TextView>(ViewIds.tv_original)?.visibility = View.VISIBLE
            holder.getView<TextView>(ViewIds.tv_original)?.text = String.format(
                getStringRes(R.string.original_text), children.originalText)
        } else {
            holder.getView<TextView>(ViewIds.tv_original)?.visibility = View.GONE
        }

        // 我的答案
        holder.getView<TextView>(ViewIds.tv_my_answer)?.visibility = View.VISIBLE
        var myAnser = ""
        // Picks are sorted in place, which reorders the item's own list. Each letter is then added
        // with a leading space, so [2, 0] becomes [0, 2] and then " A C".
        if (children.choosePositionList.size > 0) {
            val list = children.choosePositionList
            list.sort()
            for (i in list) {
                myAnser = "$myAnser ${indexToLetter(i)}"
            }
            holder.getView<TextView>(ViewIds.tv_my_answer)?.text = orIfEmpty(myAnser, "未作答")
        } else {
            // With no picks, the typed answer is shown, or "未作答" when nothing was typed.
            myAnser = if (!TextUtils.isEmpty(children.inputContent)) children.inputContent else "未作答"
            holder.getView<TextView>(ViewIds.tv_my_answer)?.text = orIfEmpty(myAnser, "未作答")
        }

        // 正确答案
        holder.getView<QuestionTextView>(ViewIds.tv_true_answer)?.text =
            getRichString(children.refanswer ?: orIfEmpty("", "暂无信息"), children.answerPic ?: "")

        // 解析
        holder.getView<QuestionTextView>(ViewIds.tv_analysis)?.text =
            getRichString(if (TextUtils.isEmpty(children.discription)) "暂无解析" else children.discription ?: "", children.discPic ?: "")
    }

    /** 字母转数字索引 */
    private fun letterToIndex(letter: String): Int {
        // Letters are matched exactly, so lowercase letters or padded letters such as " B" give
        // -1; the reference answer is trimmed and upper-cased before it gets here.
        return when (letter) {
            "A" -> 0
            "B" -> 1
            "C" -> 2
            "D" -> 3
            "E" -> 4
            else -> -1
        }
    }

    /** 数字索引转字母 */
    private fun indexToLetter(index: Int): String {
        // Only 0 to 3 are mapped directly; 4 and any other value, negative ones included, give
        // "E".
        return when (index) {
            0 -> "A"
            1 -> "B"
            2 -> "C"
            3 -> "D"
            else -> "E"
        }
    }

    /** 重置所有选项图标为未选状态 */
    private fun resetOptionImages(imageViews: ArrayList<ImageView>, imageResIds: ArrayList<Int>) {
        // imageResIds must have at least as many entries as imageViews. Each icon gets back the
        // letter image at the same index.
        for (i in imageViews.indices) {
            imageViews[i].setImageResource(imageResIds[i])
        }
    }
}
