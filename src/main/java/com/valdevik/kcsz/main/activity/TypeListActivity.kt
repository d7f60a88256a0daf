/*
 * Lists subject categories fetched from resourceStatisticsAsync in a vertical list under a
 * toolbar. BaseListActivity drives the screen through the overridden hooks, with pull-to-refresh
 * and load-more switched off. loadData adds the result to the list and marks the status view as
 * successful. start opens the screen with no extras.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.HomeClassicBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.TypeListAdapter

/**
 * 选择种类
 */
class TypeListActivity : BaseListActivity() {

    private val homeApi: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    /**
     * Both gestures are off, so the screen has no pull-to-refresh and no paging.
     */
    override fun getOpenRefresh() = false
    override fun getOpenloadMore() = false

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("选择科目", true)
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.line_color))
    }

    /**
     * The refresh flag is not read; results are appended with addData after any rows already
     * shown.
     */
    override fun loadData(refresh: Boolean) {
        launchNet(homeApi.resourceStatisticsAsync(), object : DialogCallback<List<HomeClassicBean>>() {
            override fun handleResult(result: List<HomeClassicBean>) {
                viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                adapter.addData(result)
            }
        }, scope)
    }

    /**
     * Declared after loadData but set when the instance is constructed, before any lifecycle hook
     * uses it.
     */
    private val adapter = TypeListAdapter()
    override fun getAdapter() = adapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    companion object TypeListLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, TypeListActivity::class.java))
        }
    }
}
