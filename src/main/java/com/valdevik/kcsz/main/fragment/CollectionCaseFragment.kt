/*
 * Lists collected cases in a two-column grid, fetched page by page through MineApi. loadData asks
 * for the page in currentPage via launchNet, and its DialogCallback either replaces the adapter
 * rows on refresh or appends them. Both the result and error paths set the status manager to
 * success and call loadFinished, with true or false, and only an empty first page switches the
 * status to empty.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.GridLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.CaseListAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

/**
 * 案例收藏列表
 */
class CollectionCaseFragment : BaseListFragment() {

    private val api: MineApi by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override val mAdapter: CaseListAdapter = CaseListAdapter()

    override fun layoutManager(): GridLayoutManager {
        return GridLayoutManager(activity, 2)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // The first argument, 2, matches the span count set in layoutManager.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            deferred = api.getCaseCollecAsync(page = currentPage),
            callback = object : DialogCallback<CaseListBean>(showToast = false) {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                override fun handleResult(result: CaseListBean) {
                    if (refresh) {
                        // Clearing first makes a refresh replace rows: with 20 rows held and a
                        // 10-row reply, a refresh leaves 10 while a plain load leaves 30.
                        mAdapter.data.clear()
                    }
                    mAdapter.addData(result.data)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                    // Checked after success is set, so empty wins for an empty first page, while
                    // an empty later page keeps success and the rows already loaded.
                    if (currentPage == 1 && result.data.isEmpty())
                        mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                }
            },
            scope = scope
        )
    }

}
