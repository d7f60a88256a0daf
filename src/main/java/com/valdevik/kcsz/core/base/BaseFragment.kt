package com.valdevik.kcsz.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.eightbitlab.rxbus.Bus
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.valdevik.kcsz.core.R
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * The fragment counterpart of [BaseActivity]: inflates [getLayoutId] (below the layout_base
 * toolbar when [hasToolbar]), then runs initView, initData and setListener once the view exists.
 */
abstract class BaseFragment : Fragment() {
    protected lateinit var mContext: Context

    /**
     * Created on first access, runs on Main with a SupervisorJob, and is cancelled with the view,
     * so no request outlives the views it fills. A later view gets a new scope.
     */
    protected val scope: CoroutineScope
        get() {
            if (nullableScope == null) {
                nullableScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            }
            return nullableScope!!
        }
    private var nullableScope: CoroutineScope? = null

    /** 布局id */
    abstract fun getLayoutId(): Int

    /** 是否有Toolbar，默认没有 */
    open fun hasToolbar(): Boolean = false

    /** 初始化控件 */
    open fun initView() {}

    /** 请求数据 */
    open fun initData() {}

    /** 设置监听事件 */
    open fun setListener() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater.inflate(getLayoutId(), container, false)
        if (!hasToolbar()) return content
        // With a toolbar, the content is appended to layout_base and fills the rest of it.
        val root = inflater.inflate(R.layout.layout_base, container, false) as LinearLayout
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.findViewById<Toolbar>(R.id.toolbar)?.let { StatusBarUtil.setPaddingSmart(mContext, it) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        setListener()
    }

    /**
     * Sets the toolbar title; with back the back button shows and finishes the host activity.
     * Without a toolbar this does nothing.
     */
    fun setToolbar(title: String, back: Boolean = false) {
        if (!hasToolbar()) return
        val root = view ?: return
        root.findViewById<TextView>(R.id.toolbar_title)?.text = title
        val ivBack = root.findViewById<ImageView>(R.id.left_image) ?: return
        if (back) {
            ivBack.visibility = View.VISIBLE
            ivBack.setImageResource(R.mipmap.black_back)
            ivBack.setOnClickListener { activity?.finish() }
        } else {
            ivBack.visibility = View.GONE
        }
    }

    /** Shows the app logo at the left of the toolbar. */
    fun setLeftLogo() {
        if (!hasToolbar()) return
        view?.findViewById<ImageView>(R.id.left_logo)?.visibility = View.VISIBLE
    }

    /** A loading tip dialog, already shown; dismiss it when the request completes. */
    open fun dialog(tips: String = "加载中"): QMUITipDialog {
        val dialog = QMUITipDialog.Builder(mContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(tips)
            .create()
        dialog.show()
        return dialog
    }

    override fun onDestroyView() {
        // This reads the backing field, so destroying never creates a scope just to cancel it.
        if (nullableScope?.isActive == true) nullableScope?.cancel()
        nullableScope = null
        // Subscriptions made with registerInBus(this) end with the view.
        Bus.unregister(this)
        super.onDestroyView()
    }
}
