/*
 * Forwards each result through handleResult to onSuccess, toasts request errors or opens
 * LoginActivity depending on the error code, and dismisses the optional tip dialog on completion.
 */
package com.valdevik.kcsz

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.BaseCallback
import com.valdevik.kcsz.main.activity.LoginActivity
import org.jetbrains.anko.startActivity

/**
 * 显示弹框信息
 */
abstract class DialogCallback<T>(
    //请求出错时是否显示信息
    private val showToast: Boolean = true,
    private val dialog: QMUITipDialog? = null
) : BaseCallback<T>() {
    override fun onComplete() {
        dialog?.dismiss()
    }
    override fun onError(e: RequestException) {
        // Code -100 toasts only a non-empty message and returns, so showToast is bypassed for it.
        if (e.code == -100){
            if (!TextUtils.isEmpty(e.message)) ToastUtils.showShort(e.message)
            return
        }
        // Code 9 has no return, so after opening LoginActivity it still reaches the showToast line
        // below.
        if (e.code == 9){
            ToastUtils.showShort("登录账号异常，请重新登录！")
            ActivityUtils.getTopActivity().startActivity<LoginActivity>()
        }
        if (showToast) ToastUtils.showShort(e.message)
    }

    override fun onNext(o: T) = handleResult(o)
    open fun handleResult(result: T) = onSuccess(result)
}
