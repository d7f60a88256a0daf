/*
 * Lists collected courses in a single column with 1f dividers, fetched through MineApi for
 * currentPage. loadData runs the request with launchNet, and the callback hands the returned list
 * straight to the adapter rather than reading a data field from a wrapping bean as the case list
 * does. Neither path here sets an empty status, so a first page with no rows still ends at
 * success.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.CollectionCourseBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.CollectionCourseAdapter

/**
 * Class: 课程收藏列表
 */
class CollectionCourseFragment : BaseListFragment() {

    private val api: MineApi by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override val mAdapter: CollectionCourseAdapter = CollectionCourseAdapter()

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(context)

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, dividerSize = 1f)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            deferred = api.showCourseCollectAsync(page = currentPage),
            callback = object : DialogCallback<List<CollectionCourseBean.Data>>(
                showToast = false
            ) {
                // Sets the same success status as handleResult and differs from it only in the
                // flag given to loadFinished.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                override fun handleResult(result: List<CollectionCourseBean.Data>) {
                    // On refresh the adapter's rows are dropped before the reply is added, so the
                    // list shows only this page; otherwise the page is appended after the rows
                    // already held.
                    if (refresh) {
                        mAdapter.data.clear()
                    }
                    mAdapter.addData(result)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                }
            },
            scope = scope
        )
    }

}
