/*
 * Shows a list of subject statistics from HomeApi in a HomeClassicAdapter, with no paging. The
 * base list activity drives loading through loadData. Each successful response sets the status
 * view to success before the adapter is filled. An optional type extra changes the title and
 * switches the adapter into its home-classic mode.
 */
package com.valdevik.kcsz.main.activity

import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.HomeClassicBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.HomeClassicAdapter

class HomeClassicActivity : BaseListActivity() {
    companion object{
        private const val KEY_TYPE = "type"
    }

    private val homeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    /**
     * A missing extra becomes an empty string, which keeps the default title and adapter mode in
     * initViewAfterView.
     */
    private val type by lazy { intent.getStringExtra(KEY_TYPE) ?: "" }
    /**
     * With load-more turned off, every load sends the same request with no parameters.
     */
    override fun getOpenloadMore() = false
    private val adapter = HomeClassicAdapter()
    override fun getAdapter() = adapter

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(getString(R.string.all_the_subjects), true)
        recyclerView.setBackgroundColor(ContextCompat.getColor(this,R.color.line_color))
        // Any non-empty type replaces the title that was set just above.
        if (!TextUtils.isEmpty(type)){
            LogUtils.e("选择试卷类型")
            setToolbar("选择科目", true)
            adapter.enableFromHomeClassic()
        }
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun layoutManager(): LinearLayoutManager {
      return LinearLayoutManager(this)
    }

    override fun loadData(refresh: Boolean) {
        val socketDeferred = homeApi.resourceStatisticsAsync()
        launchNet(socketDeferred,
            object : DialogCallback<List<HomeClassicBean>>() {
                override fun handleResult(result: List<HomeClassicBean>) {
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // A refresh replaces the whole list; any other load appends the same
                    // statistics result to what is already shown.
                    if (refresh) adapter.setList(result) else adapter.addData(result)
                    loadFinished(false)
                }

            },scope)
    }
}
