/*
 * Lists learning notes by title and trimmed publish time, and opens the note editor from each
 * row's edit button with the constant 2 plus the note's id, title and body.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.LearningNotesBean
import com.valdevik.kcsz.main.activity.EditNotesActivity

/**学习笔记列表*/

class LearningNotesAdapter : BaseQuickAdapter<LearningNotesBean.Data, BaseViewHolder> (R.layout.item_learning_notes) {
    override fun convert(helper: BaseViewHolder, item: LearningNotesBean.Data) {
        // 列表将所有文字都填上即可
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.title
        // Keeps only the text before the first dot: "A.B" shows "A", and a value with no dot is
        // shown unchanged.
        helper.itemView.findViewById<TextView>(ViewIds.tv_time).text= item.publicDate.split(".")[0]

        helper.itemView.findViewById<TextView>(ViewIds.tv_edit).setOnClickListener {
            // The entry is looked up by the holder's adapterPosition when the button is tapped,
            // not captured at bind time, so the tap reads whichever note sits at the row's current
            // position.
            EditNotesActivity.start(context,2,data[helper.adapterPosition].notesid,
                                          data[helper.adapterPosition].title,
                                          data[helper.adapterPosition].body)
        }
    }
}
