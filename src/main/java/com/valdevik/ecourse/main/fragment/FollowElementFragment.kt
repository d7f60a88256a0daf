/*
 * Shows the user's followed modules as a paged vertical list with dividers. Each loadData call
 * fetches page currentPage; a refresh clears the adapter before adding results, and later pages
 * are appended. Success and failure both set the status view to success and report the outcome
 * through loadFinished.
 */
package com.valdevik.ecourse.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.MineApi
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.bean.ModuleListBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.ModuleListAdapter

class FollowElementFragment:BaseListFragment() {
    private val api: MineApi by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }
    private val adapter = ModuleListAdapter()
    override val mAdapter = adapter
    override fun layoutManager() = LinearLayoutManager(context)
    /**
     * Unlike the case list, there is no category filter, so every call requests the followed
     * modules for the current page.
     */
    override fun loadData(refresh: Boolean) {
        launchNet(api.followModuleList(pageNumber = currentPage), object: NetCallback<MutableList<ModuleListBean.Data>>(false){
            override fun onSuccess(result: MutableList<ModuleListBean.Data>) {
                if (refresh) mAdapter.data.clear()
                mAdapter.addData(result)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                    ViewStatusManager.ViewStatus.success)
                loadFinished(true)
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // A failure is reported to loadFinished as false, but the status view is still set
                // to success.
                loadFinished(false)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                    ViewStatusManager.ViewStatus.success)
            }
        }, scope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Draws a 1f divider between rows of the linear list.
        recyclerView.addDivider(mContext, 1f)
    }
}
