/*
 * Lists collected elements in a single column and opens a video screen for a tapped row. The
 * fragment registers itself as the adapter's item click listener in initViewAfterView, so taps
 * arrive in onItemClick, which reads the row from mAdapter.data by position. Loading follows the
 * same page flow as the other collection lists: launchNet fetches currentPage, handleResult clears
 * on refresh and then appends, and errors call loadFinished(false) but still set success.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.ModuleCatalogBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.adapter.CollectionElementAdapter

/**
 * Class: 要素收藏列表
 */
class CollectionElementFragment : BaseListFragment(), OnItemClickListener {

    private val api: MineApi by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override val mAdapter: CollectionElementAdapter = CollectionElementAdapter()

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(context)

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, dividerSize = 1f)
        // Without this registration onItemClick is never called.
        mAdapter.setOnItemClickListener(this)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            deferred = api.getElementAsync(page = currentPage),
            callback = object : DialogCallback<List<ModuleCatalogBean.Data>>(
                showToast = false
            ) {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                // No empty status is set here, so an empty first page leaves the status at
                // success.
                override fun handleResult(result: List<ModuleCatalogBean.Data>) {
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

    /**
     * The position indexes mAdapter.data directly, so it must match the adapter's row order; the
     * module code and element code of that row are handed to
     * ModuleVideoActivity.startActivityWithPlayCode.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ModuleVideoActivity.startActivityWithPlayCode(mContext,
            mAdapter.data[position].political_modulecode,
            mAdapter.data[position].political_elementcode,
            mAdapter.data[position].political_elementcode
        )
    }

}
