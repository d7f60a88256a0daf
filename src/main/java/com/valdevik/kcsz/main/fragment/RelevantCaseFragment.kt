/*
 * Shows a paged list of cases tied to one case code in a RelevantCaseListAdapter, on top of
 * BaseListFragment. newInstance stores the code under "caseId" for the lazy caseId to read back.
 * Each loadData call asks VideoApi.caseDetailAsync for currentPage, clears the adapter first on a
 * refresh, appends result.data.mcase and reports the outcome through loadFinished. Both flags
 * start false and change only through the overridden setters.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.CaseDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.RelevantCaseListAdapter

class RelevantCaseFragment : BaseListFragment(){
    private var openRefresh: Boolean = false
    private var openLoading: Boolean = false

    /**
     * Evaluated once, on first access. If the arguments or the key are missing it gives "", and
     * that empty value is still sent as case_code.
     */
    private val caseId: String by lazy { arguments?.getString("caseId") ?: "" }
    private val api: VideoApi by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }
    /**
     * Created along with the fragment, so items build up across loadData calls until a refresh
     * clears them. mAdapter hands out this same instance.
     */
    private val adapter: RelevantCaseListAdapter = RelevantCaseListAdapter()

    companion object {
        fun newInstance(caseId: String): RelevantCaseFragment {
            val fragment = RelevantCaseFragment()
            fragment.arguments = bundleOf("caseId" to caseId)
            return fragment
        }
    }

    override fun getOpenLoading(): Boolean {
        return openLoading
    }

    override fun getOpenRefresh(): Boolean {
        return openRefresh
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1f)
    }

    override fun loadData(isRefresh: Boolean) {
        api.caseDetailAsync(
            page = currentPage,
            case_code = caseId
        ).launchNet(
            this,
            object :DialogCallback<CaseDetailBean>(){
                override fun onError(e: RequestException) {
                    super.onError(e)
                    // A failed request leaves the list untouched and reports false to
                    // loadFinished.
                    loadFinished(false)
                }

                override fun handleResult(result: CaseDetailBean) {
                    if (isRefresh){
                        adapter.data.clear()
                    }
                    var list = result.data.mcase
                    // An empty or null page still reaches loadFinished(true). On a refresh, that
                    // leaves the list empty.
                    if (!list.isNullOrEmpty()) {
                        adapter.addData(list)
                    }
                    loadFinished(true)
                }
            }, scope
        )
    }

    override fun setOpenLoading(openLoading: Boolean) {
        this.openLoading = openLoading
    }

    override fun setOpenRefresh(openRefresh: Boolean) {
        this.openRefresh = openRefresh
    }

    override val mAdapter: RelevantCaseListAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

}
