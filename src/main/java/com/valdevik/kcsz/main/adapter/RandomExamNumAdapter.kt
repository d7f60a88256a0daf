/*
 * Lists exam items by name, each with a number field whose text is written back to the item's
 * inputcontent through an InputTextWatcher. The watcher is attached only while the field has focus
 * and is removed when focus leaves. As a result, the setText calls made during binding never write
 * one item's text into another item.
 */
package com.valdevik.kcsz.main.adapter

import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ErrorExamBean
import kotlinx.android.synthetic.main.item_random_exam_num.view.*

class RandomExamNumAdapter : BaseQuickAdapter<ErrorExamBean.Data, BaseViewHolder>(
    R.layout.item_random_exam_num
) {
    override fun convert(helper: BaseViewHolder, item: ErrorExamBean.Data) {
        helper.setText(R.id.tv_name, item.cname)
        val editText = helper.itemView.et_num;
        bindInput(editText, item)
    }

    private fun bindInput(editText: EditText, data: ErrorExamBean.Data) {
        // A field rebound while it has focus still holds the previous item's watcher; the previous
        // listener takes it off before the setText calls below.
        editText.onFocusChangeListener?.onFocusChange(editText, false)
        editText.setText("")
        // The watcher for this item is not attached yet, so restoring the saved text here does not
        // write it back into the data.
        editText.setText(data.inputcontent)
        val textWatcher = createTextWatcher(data)
        // This replaces the previous bind's focus listener, so later focus changes add or remove
        // only this item's watcher.
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.addTextChangedListener(textWatcher)
            } else {
                editText.removeTextChangedListener(textWatcher)
            }
        }
        // A field that is already focused gets no focus-change event, so the watcher must be
        // attached directly or its edits would be lost.
        if (editText.hasFocus()) editText.addTextChangedListener(textWatcher)
    }

    private fun createTextWatcher(data: ErrorExamBean.Data): TextWatcher {
        return InputTextWatcher(data);
    }
}
