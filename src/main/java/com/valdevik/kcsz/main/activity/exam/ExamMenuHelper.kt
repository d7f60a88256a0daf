package com.valdevik.kcsz.main.activity.exam

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

/**
 * The exam screen's menu: a bottom list that opens the answer sheet, collects the current
 * question or hands in the paper.
 */
class ExamMenuHelper(private val activity: ExamActivity) {

    fun show() {
        QMUIBottomSheet.BottomListSheetBuilder(activity)
            .addItem("答题卡")
            .addItem("收藏本题")
            .addItem("交卷")
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                when (position) {
                    0 -> activity.showAnswerSheet()
                    1 -> activity.collectQuestion()
                    2 -> activity.submit()
                }
            }
            .build()
            .show()
    }
}
