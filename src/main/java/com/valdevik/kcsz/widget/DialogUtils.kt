/*
 * Builds a QMUI tip dialog with a loading icon on the current top activity.
 */
package com.valdevik.kcsz.widget

import com.blankj.utilcode.util.ActivityUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.extension.getStringRes

object DialogUtils {

    /**
     * The text defaults to the loading string resource; the dialog is created but not shown, so
     * the caller calls show().
     */
    fun loadingDialog(tips: String = getStringRes(R.string.dialog_loading)): QMUITipDialog {
        val dialog = QMUITipDialog.Builder(ActivityUtils.getTopActivity()).apply {
            setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            setTipWord(tips)
        }.create()
        dialog.setOnDismissListener { it.dismiss() }
        return dialog
    }
}
