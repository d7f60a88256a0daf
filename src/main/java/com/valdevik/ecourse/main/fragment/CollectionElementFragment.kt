/*
 * Lists collected elements in one column and opens ModuleVideoActivity for the tapped row. Pages
 * come from MineApi.elementList using currentPage and are appended to the adapter, which is
 * cleared first on refresh. Each outcome is passed to loadFinished. The fragment is the adapter's
 * item click listener, so a click reads its row from the same adapter data that loadData fills.
 */
package com.valdevik.ecourse.main.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.MineApi
import com.valdevik.ecourse.bean.ModuleCatalogBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.activity.ModuleVideoActivity
import com.valdevik.ecourse.main.adapter.CollectionElementAdapter

class CollectionElementFragment : BaseListFragment() , OnItemClickListener{

    override val mAdapter = CollectionElementAdapter()
    private val api  by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext,1f)
        // The fragment registers itself, so taps arrive in onItemClick below.
        mAdapter.setOnItemClickListener(this)
    }

    override fun loadData(refresh: Boolean){
        launchNet(api.elementList(page = currentPage),scope = scope,callback = object : NetCallback<List<ModuleCatalogBean.Data>>(false){
            override fun onSuccess(result: List<ModuleCatalogBean.Data>) {
                // A refresh drops earlier rows, so positions taken before it no longer match the
                // list.
                if (refresh) mAdapter.data.clear()
                mAdapter.addData(result)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }
                loadFinished(true)
            }
            override fun onError(e: RequestException) {
                super.onError(e)
                // The load is reported as failed first, then the status view is set to success,
                // the same as after a good load.
                loadFinished(false)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }

            }
        })
    }

    override fun layoutManager() = LinearLayoutManager(context)

    /**
     * position is used directly as an index into mAdapter.data. The row's political_modulecode and
     * political_elementcode are read from that entry and handed to ModuleVideoActivity.start.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ModuleVideoActivity.start(
            mContext,
            mAdapter.data[position].political_modulecode,
            mAdapter.data[position].political_elementcode,
            mAdapter.data[position].political_elementcode
        )
    }
}
