/*
 * Lists the user's collected courses in a single column with dividers, loading them page by page
 * through MineApi.courseCollectionList. Each page is appended to the adapter, after a clear when
 * refresh is true. loadFinished then tells BaseListFragment whether the request succeeded.
 */
package com.valdevik.ecourse.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.MineApi
import com.valdevik.ecourse.bean.CollectionCourseBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.CollectionCourseAdapter

class CollectionCourseFragment : BaseListFragment(){
    override val mAdapter = CollectionCourseAdapter()
    private val api  by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext,1f)
    }

    override fun loadData(refresh: Boolean){
        launchNet(api.courseCollectionList(page = currentPage),scope = scope,callback = object : NetCallback<List<CollectionCourseBean.Data>>(false){
            override fun onSuccess(result: List<CollectionCourseBean.Data>) {
                // On refresh the old rows are dropped first, so the adapter holds only the pages
                // loaded since that refresh.
                if (refresh) mAdapter.data.clear()
                mAdapter.addData(result)
                // No empty status is set here, so an empty first page still ends in success.
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }
                loadFinished(true)
            }
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
                // Both outcomes leave the status view at success, so only the argument to
                // loadFinished tells failure apart from success.
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }

            }
        })
    }

    override fun layoutManager() = LinearLayoutManager(context)
}
