/*
 * Shows a list of study entries. initView sets up a header image, a one-column list and
 * pull-to-refresh, then shows the loading status and calls loadData. loadData's callback fills the
 * adapter or switches the status view to empty or error, then hands over to loadFinished, which
 * closes the refresh indicators after a delay. page and the adapter's data are shared between the
 * refresh listeners and that callback, and a scroll listener fades in the top bar.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.PartsHistoryBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.PartsHistoryAdapter
import com.valdevik.kcsz.widget.RecycerScrollListener
import kotlinx.android.synthetic.main.activity_theme.*
import kotlinx.android.synthetic.main.head_theme.view.*
import kotlin.math.roundToInt

/**
 * 党史学习
 */
class PartysHistoryActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Built on first use, which is the first loadData call from initView.
     */
    private val api by lazy { RetrofitClient.instance.create(HomeApi::class.java) }

    private val headView by lazy { View.inflate(activity, R.layout.head_theme, null) }
    val adapter = PartsHistoryAdapter()
    /**
     * Set to 1 by onRefresh and raised by onLoadMore; handleResult reads it only to tell an empty
     * first page from a later one.
     */
    private var page = 1
    private val manager by lazy { GridLayoutManager(activity, 1) }
    public override fun getContentView(): Int = R.layout.activity_theme

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity, ll_top)
        headView.img_big.setImageResource(R.mipmap.ic_dsxxjy)
        // Keeps the header image at a 750 by 500 ratio, that is 3:2.
        headView.img_big.setDimensionRatio(750, 500)

        mRecyclerView.setBackgroundColor(Color.parseColor("#ffffff"))
        mRecyclerView.layoutManager = manager
        mRecyclerView.adapter = adapter
        adapter.addHeaderView(headView)

        mSmartRefreshLayout.run {
            setOnRefreshListener(this@PartysHistoryActivity)
            // Only pull-to-refresh is active, so onLoadMore has no trigger from this layout while
            // load-more stays off.
            setEnableLoadMore(false)
        }

        // Tapping the error view shows loading again and reloads with refresh set, so the list is
        // rebuilt from scratch.
        mViewStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.error) {
            mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        }

        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        loadData(true)

        imgClose.setOnClickListener { finish() }
        // fade the top bar in as the list scrolls
        mRecyclerView.addOnScrollListener(RecycerScrollListener(mRecyclerView,SizeUtils.dp2px(48f).toFloat(),object :RecycerScrollListener.EventListener{
            override fun onOffsetChange(offset: Float) {
                if (offset < 0.9f) {
                    // Below 0.3 the bar stays transparent; from there alpha is offset times 255,
                    // e.g. 0.5 gives 127.5, rounded to 128, so it jumps from 0 to about 77 at the
                    // threshold.
                    val alpha = if (offset < 0.3f) 0 else (offset * 255).roundToInt()
                    // mutate keeps the alpha change on this drawable instead of on state shared
                    // with other uses of the same resource.
                    ll_top.background.mutate().alpha = alpha

                } else {
                    ll_top.background.mutate().alpha = 255

                }
            }

        }))
    }

    private fun loadData(refresh: Boolean) {
        // The request argument is fixed at 4 and page is not passed; refresh only decides whether
        // old rows are dropped before the new ones are added.
        launchNet(api.getDsCourseAsync(4), object : DialogCallback<List<PartsHistoryBean>>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // False marks the footer as having no more data; the error view offers the retry.
                loadFinished(false)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)

            }
            override fun handleResult(result: List<PartsHistoryBean>) {
                // An empty first page shows the empty view, ends the refresh and returns.
                if (page == 1 && result.isEmpty()) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    loadFinished(false)
                    return
                }
                // On load more nothing is cleared, so the result is appended after the existing
                // rows.
                if (refresh) adapter.data.clear()
                adapter.addData(result)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                loadFinished(true)
            }
        }, scope)
    }

    private fun loadFinished(moreData: Boolean) {
        // The 500 ms delay runs after the request ends, so the views are null-checked in case the
        // activity has closed by then. Without more data the error or empty status set is kept.
        uiThread(delay = 500) {
         if(mViewStatusManager!=null&&mSmartRefreshLayout!=null){
             if (moreData) mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
             mSmartRefreshLayout.finishRefresh(100)
             if (moreData.not()) {
                 mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
             } else {
                 mSmartRefreshLayout.finishLoadMore(200)
             }
         }

        }
    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadData(true)
        // Runs right after the request starts and before its result, so an earlier no-more-data
        // state is cleared while loadFinished can still set a new one.
        mSmartRefreshLayout.resetNoMoreData()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        ++page
        loadData(false)
    }
    companion object{
        fun start(context: Context) {
            context.startActivity(Intent(context, PartysHistoryActivity::class.java))
        }
    }
}
