/*
 * Shows the user's collected cases in a two-column grid, loading them a page at a time from
 * MineApi.caseCollectionList. BaseListFragment calls loadData. The callback clears the adapter on
 * refresh, appends the page, and switches the ViewStatusManager to empty or success. It then
 * reports the outcome through loadFinished.
 */
package com.valdevik.ecourse.main.fragment

import androidx.recyclerview.widget.GridLayoutManager
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.api.MineApi
import com.valdevik.ecourse.bean.CaseListBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.CaseListAdapter
import com.valdevik.ecourse.widget.GridSpacingItemDecoration

class CollectionCaseFragment : BaseListFragment() {

    override val mAdapter = CaseListAdapter()
    private val api  by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
    }

    override fun loadData(refresh: Boolean) {

        // The request is built when loadData runs, using currentPage as it stands at that moment,
        // so the page number must already be set before this call.
        launchNet(
            launch = api.caseCollectionList(page = currentPage),
            callback = object : NetCallback<CaseListBean>(false) {
                override fun onSuccess(result: CaseListBean) {
                    // Clearing before adding makes a refresh replace the list instead of appending
                    // to it.
                    if (refresh) mAdapter.data.clear()
                    // Only an empty first page counts as empty. For example, currentPage 3
                    // returning no rows leaves empty false, so the rows already shown keep the
                    // success status.
                    val empty = currentPage == 1 && result.data.isEmpty()
                    if(empty){
                        requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                            setStatus(ViewStatusManager.ViewStatus.empty)
                        }
                    }
                    mAdapter.addData(result.data)
                    // Success is set only when the empty status was not, so one call never sets
                    // both.
                    if (!empty) requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                        setStatus(ViewStatusManager.ViewStatus.success)
                    }
                    loadFinished(true)
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    // A failed request still sets the success status rather than empty, and
                    // loadFinished(false) is the only failure signal.
                    requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                        setStatus(ViewStatusManager.ViewStatus.success)
                    }
                }
            },
            scope = scope
        )
    }

    override fun layoutManager() = GridLayoutManager(activity,2)
}
