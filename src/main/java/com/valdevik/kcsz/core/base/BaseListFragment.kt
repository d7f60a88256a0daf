package com.valdevik.kcsz.core.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.valdevik.kcsz.core.R
import com.valdevik.kcsz.core.widget.ViewStatusManager

/**
 * A fragment that is one paged list (fragment_base_list: two hidden filter bars above status
 * views, a SmartRefreshLayout and a RecyclerView). The first load runs loadData(true) at page 1;
 * pull-to-refresh resets the page to 1 and calls loadData(true); load-more moves to the next
 * page and calls loadData(false). The subclass ends every load with [loadFinished].
 *
 * The switches are getter/setter pairs ([getOpenRefresh], [getOpenLoading], [getOpenloadMore]):
 * refresh needs openRefresh; load-more needs both openLoading and openloadMore. All start on.
 */
abstract class BaseListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /** The list's adapter: the same instance on every read. */
    abstract val mAdapter: BaseQuickAdapter<*, *>

    abstract fun layoutManager(): RecyclerView.LayoutManager

    /** Loads page [currentPage]; refresh means the rows shown are to be replaced. */
    abstract fun loadData(refresh: Boolean)

    /** Runs once the list is set up and before the first load. */
    open fun initViewAfterView() {}

    /** The page to load; 1 after a refresh. (A field, so [getCurrentPage] can be declared too.) */
    @JvmField
    var currentPage = 1

    fun getCurrentPage(): Int = currentPage

    private var openRefresh = true
    private var openLoading = true
    private var openloadMore = true

    open fun getOpenRefresh(): Boolean = openRefresh
    open fun setOpenRefresh(open: Boolean) {
        openRefresh = open
    }

    open fun getOpenLoading(): Boolean = openLoading
    open fun setOpenLoading(open: Boolean) {
        openLoading = open
    }

    open fun getOpenloadMore(): Boolean = openloadMore
    open fun setOpenloadMore(open: Boolean) {
        openloadMore = open
    }

    val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    val mStatusManager: ViewStatusManager get() = requireView().findViewById(R.id.mViewStatusManager)
    private val mSmartRefreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.mSmartRefreshLayout)

    /** The classification filter bar (hidden). */
    val mFilte: View get() = requireView().findViewById(R.id.ll_filte)

    /** The date filter bar (hidden), holding [mTvFilte], [mImgArrow] and [mTvFollow]. */
    val mDateFilte: View get() = requireView().findViewById(R.id.ll_date_filte)
    val mTvFilte: TextView get() = requireView().findViewById(R.id.tv_date_filte)
    val mImgArrow: ImageView get() = requireView().findViewById(R.id.img_arrow)
    val mTvFollow: TextView get() = requireView().findViewById(R.id.tv_follow)

    final override fun getLayoutId(): Int = R.layout.fragment_base_list

    override fun initView() {
        super.initView()
        recyclerView.layoutManager = layoutManager()
        recyclerView.adapter = mAdapter
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)
        // The error view retries the first page.
        mStatusManager.setStatusChangeListener(object : ViewStatusManager.StatusChangeListener {
            override fun ReLoad() = refresh()
        })
        initViewAfterView()
        // Read after initViewAfterView, so a subclass may still change them there.
        mSmartRefreshLayout.setEnableRefresh(getOpenRefresh())
        mSmartRefreshLayout.setEnableLoadMore(getOpenLoading() && getOpenloadMore())
    }

    override fun initData() {
        super.initData()
        mStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        currentPage = 1
        loadData(true)
    }

    private fun refresh() {
        currentPage = 1
        mSmartRefreshLayout.resetNoMoreData()
        loadData(true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) = refresh()

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        currentPage++
        loadData(false)
    }

    /**
     * Ends a load: shows the list, ends the refresh and the load-more, and with hasMore false
     * marks that there is no more data (load-more then stays off until the next refresh).
     * Does nothing once the view is gone.
     */
    fun loadFinished(hasMore: Boolean) {
        if (view == null) return
        mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
        mSmartRefreshLayout.finishRefresh()
        if (hasMore) mSmartRefreshLayout.finishLoadMore() else mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
    }
}
