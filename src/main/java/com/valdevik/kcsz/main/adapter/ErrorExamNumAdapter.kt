package com.valdevik.kcsz.main.adapter

import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ErrorExamBean

/**
 * 错题组卷: a row per question type with its number of wrong questions and a count to draw, which
 * is written back into the item's inputcontent.
 */
class ErrorExamNumAdapter : BaseQuickAdapter<ErrorExamBean.Data, BaseViewHolder>(R.layout.item_error_exam_num) {
    override fun convert(holder: BaseViewHolder, item: ErrorExamBean.Data) {
        holder.setText(R.id.tv_name, item.cname)
        holder.setText(R.id.tv_num, "共${item.num}题")
        val editText = holder.getView<EditText>(R.id.et_num)
        // As in RandomExamNumAdapter, the watcher is attached only while the field has focus, so
        // the setText of a rebind never writes into an item; a field rebound with focus first
        // drops the previous item's watcher and then takes this one's.
        editText.onFocusChangeListener?.onFocusChange(editText, false)
        editText.setText(item.inputcontent)
        val textWatcher = InputTextWatcher(item)
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editText.addTextChangedListener(textWatcher)
            } else {
                editText.removeTextChangedListener(textWatcher)
            }
        }
        if (editText.hasFocus()) editText.addTextChangedListener(textWatcher)
    }
}
