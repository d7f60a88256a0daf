/*
 * Shows a header image above a single-column list of history items, fetched from HomeApi with the
 * fixed REG_TYPE. initView wires the list, the pull-to-refresh layout and the error-retry click,
 * then starts the first load. It also fades the top bar by scroll offset. loadData clears on
 * refresh and picks the status from the page counter and result size. loadFinished then waits 500
 * ms on the UI thread before ending the refresh and load-more animations.
 */
package com.valdevik.kcsz.main.fragment

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.PartsHistoryBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.PartsHistoryAdapter
import com.valdevik.kcsz.widget.RecycerScrollListener
import kotlinx.android.synthetic.main.activity_theme.*
import kotlinx.android.synthetic.main.head_theme.view.*
import kotlin.math.roundToInt

class PartysHistoryFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_theme
    }

    private val api: HomeApi by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    /**
     * Inflated with no parent because the adapter adds it as a header row instead of a layout
     * attaching it.
     */
    private val headView: View by lazy {
        View.inflate(activity, R.layout.head_theme, null)
    }

    val adapter = PartsHistoryAdapter()

    /**
     * Starts at 1, is reset by onRefresh and raised by onLoadMore. handleResult reads it to tell a
     * first page from a later one.
     */
    private var page = 1
    /**
     * A span count of 1 gives a plain vertical list while keeping a grid manager.
     */
    private val manager: GridLayoutManager by lazy {
        GridLayoutManager(activity, 1)
    }


    override fun initView() {
        ll_top.visibility = View.GONE


        headView.img_big.setImageResource(R.mipmap.ic_dsxxjy)
        headView.img_big.setDimensionRatio(750, 500)
        mRecyclerView!!.setBackgroundColor(Color.parseColor("#ffffff"))
        mRecyclerView!!.layoutManager = manager
        mRecyclerView!!.adapter = adapter
        adapter.addHeaderView(headView)


        mSmartRefreshLayout!!.apply {
            setOnRefreshListener(this@PartysHistoryFragment)
            // Load more is turned off here, so during normal use only pull-to-refresh and the
            // error retry start a reload.
            setEnableLoadMore(false)
        }
        // Tapping the error view shows loading again and repeats the first load as a refresh.
        mViewStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.error, object : View.OnClickListener {
            override fun onClick(v: View?) {
                mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.loading)
                loadData(true)
            }
        })
        mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.loading)
        loadData(true)

        // The 48 dp threshold is converted to pixels, so the fade distance scales with screen
        // density.
        mRecyclerView!!.addOnScrollListener(RecycerScrollListener(mRecyclerView!!, SizeUtils.dp2px(48f).toFloat(), object :
            RecycerScrollListener.EventListener {

            // Fades the top bar in as the list is scrolled
            override fun onOffsetChange(alpha: Float) {
                // Small offsets keep the bar transparent, and from 0.9 on it is opaque; for
                // example 0.2 gives 0, 0.5 gives 128 (127.5 rounded) and 0.95 gives 255.
                if (alpha < 0.9f) {
                    val wAlpha = if (alpha < 0.3f) 0 else (alpha * 255).roundToInt()
                    // mutate() gives this view its own drawable state, so changing alpha does not
                    // alter other views sharing the same background resource.
                    ll_top.background.mutate().alpha = wAlpha
                } else {
                    ll_top.background.mutate().alpha = 255
                }
            }
        }))

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        loadData(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadData(true)

        // Clears any earlier no-more-data state so the footer can load again after a refresh.
        mSmartRefreshLayout!!.resetNoMoreData()
    }


    private fun loadData(isRefresh: Boolean) {
        // The request depends only on REG_TYPE, while page and isRefresh just decide how the
        // result is applied.
        launchNet(api.getDsCourseAsync(REG_TYPE), object : DialogCallback<List<PartsHistoryBean>>() {
            override fun handleResult(result: List<PartsHistoryBean>) {
                if (isRefresh) {
                    adapter.data.clear()
                }
                // A non-empty first page shows the list and returns early, and an empty one
                // switches to the empty view without calling loadFinished.
                if (page == 1) {
                    if (result.isNotEmpty()) {
                        adapter.addData(result)
                        mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.success)
                        loadFinished(true)
                        return
                    }
                    mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.empty)

                } else {
                    adapter.addData(result)

                    mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                }
            }

            // After the base error handling, a failed load marks no more data, and the status is
            // set to success so the existing list stays visible instead of an error view.
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
                mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.success)

            }
        }, scope)

    }

    /**
     * The 500 ms delayed block may run after the view is gone, hence the null checks. When flag is
     * true, refresh finishes after 100 ms and load more after 200 ms; when false, the footer is
     * put into its no-more-data state.
     */
    private fun loadFinished(flag: Boolean) {
        uiThread(500) {
            if (mViewStatusManager != null && mSmartRefreshLayout != null) {
                mViewStatusManager!!.setStatus(ViewStatusManager.ViewStatus.success)
                mSmartRefreshLayout!!.finishRefresh(100)
                if (!flag) {
                    mSmartRefreshLayout!!.finishLoadMoreWithNoMoreData()
                } else {
                    mSmartRefreshLayout!!.finishLoadMore(200)
                }
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The only value sent to getDsCourseAsync, fixed for every request from this fragment.
         */
        private const val REG_TYPE = 4
    }
}
