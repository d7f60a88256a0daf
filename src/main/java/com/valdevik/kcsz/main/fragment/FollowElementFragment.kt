/*
 * Shows the modules the user has collected in a vertical list with dividers, loaded page by page.
 * loadData asks for the page in currentPage, then replaces or appends the adapter rows and reports
 * the result through loadFinished. Page counting lives in BaseListFragment.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

/**
 *
 * @Description: 我关注的元素
 */

class FollowElementFragment : BaseListFragment() {
    override val mAdapter: ModuleListAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    private val api: MineApi by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }
    /**
     * A single instance is returned by mAdapter, so the base class and this fragment share its
     * rows.
     */
    private val adapter = ModuleListAdapter()
    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1.0f)
    }

    override fun loadData(refresh: Boolean) {
        // Unlike the case list, there is no guard here, so each call requests currentPage at once.
        launchNet(api.getModuleCollectAsync(page = currentPage), object : DialogCallback<List<ModuleListBean.Data>>(false) {
            override fun onError(e: RequestException) {
                super.onError(e)
                // A failure is passed to the base class through loadFinished(false).
                loadFinished(false)
            }

            override fun onSuccess(result: List<ModuleListBean.Data>) {
                // A refresh clears the old rows first, while other pages append to them.
                if (refresh) {
                    mAdapter.data.clear()
                }
                mAdapter.addData(result)
                loadFinished(true)
            }
        }, scope)
    }
}
