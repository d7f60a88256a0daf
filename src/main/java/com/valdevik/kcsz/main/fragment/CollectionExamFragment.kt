/*
 * Lists collected exam questions of one style, given by the "type" argument, in a single column.
 * loadData sends that style as examStyle together with currentPage through launchNet. The callback
 * clears rows on refresh, appends the returned list and sets the status to success, while an error
 * calls loadFinished(false) and also sets success.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.CollectionExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.CollectionExamAdapter

/**
 * Class: 试题收藏列表
 */
class CollectionExamFragment : BaseListFragment() {

    companion object

    /**
     * Falls back to 0 both when no arguments bundle is set and when the bundle has no "type"
     * entry; it is read once on first use, so later changes to the arguments are not seen.
     */
    private val mType: Int by lazy { arguments?.getInt("type", 0) ?: 0 }

    private val api: MineApi by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override val mAdapter: CollectionExamAdapter = CollectionExamAdapter()

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(context)

    /**
     * This list turns openLoading off. Its callback uses DialogCallback's default showToast,
     * while the other collection lists pass false.
     */
    override fun getOpenLoading(): Boolean = false

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, dividerSize = 1f)
    }

    override fun loadData(refresh: Boolean) {
        // The request is built on each call from mType and the current page, so every page loaded
        // stays within the same exam style.
        launchNet(
            deferred = api.showECollectAsync(examStyle = mType, page = currentPage),
            callback = object : DialogCallback<List<CollectionExamBean.Data>>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                override fun handleResult(result: List<CollectionExamBean.Data>) {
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
