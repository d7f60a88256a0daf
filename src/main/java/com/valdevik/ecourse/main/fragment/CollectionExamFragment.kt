/*
 * Lists collected test papers of one type, taken from the fragment arguments, and loads them page
 * by page from MineApi.testPaperList. Results are appended to the adapter after a clear on
 * refresh. The status view is set to success, and loadFinished reports the outcome to
 * BaseListFragment.
 */
package com.valdevik.ecourse.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.MineApi
import com.valdevik.ecourse.bean.CollectionExamBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.CollectionExamAdapter

class CollectionExamFragment : BaseListFragment() {

    /**
     * Read once, on first use. If there are no arguments or no "type" key, the value is 0, and the
     * request then asks for type 0.
     */
    private val mType : Int by lazy { arguments?.getInt("type",0) ?: 0 }

    /**
     * Overrides the base class's openLoading flag with false for this list.
     */
    override var openLoading = false

    private val api  by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }
    override val mAdapter = CollectionExamAdapter()

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext,1f)
    }

    override fun loadData(refresh: Boolean){
        // Unlike the other collection lists, this NetCallback is built with its default argument
        // instead of false. Both type and currentPage are read when the call is made.
        launchNet(api.testPaperList(type = mType, page = currentPage),scope = scope,callback = object : NetCallback<List<CollectionExamBean.Data>>(){
            override fun onSuccess(result: List<CollectionExamBean.Data>) {
                if (refresh) mAdapter.data.clear()
                mAdapter.addData(result)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }
                loadFinished(true)
            }
            override fun onError(e: RequestException) {
                super.onError(e)
                // Failure is reported before the status changes. The view still ends at success,
                // as it does after a good load.
                loadFinished(false)
                requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).apply {
                    setStatus(ViewStatusManager.ViewStatus.success)
                }

            }
        })
    }

    override fun layoutManager() = LinearLayoutManager(context)

    companion object
}
