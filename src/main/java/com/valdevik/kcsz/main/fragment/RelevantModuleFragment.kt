/*
 * Shows a paged list of modules related to one module code in a ModuleListAdapter, on top of
 * BaseListFragment. The fragment is built through newInstance, and the lazy moduleCode reads the
 * code back from the arguments once, on first use. Each loadData call sends currentPage and
 * moduleCode to VideoApi. It clears the adapter first when isRefresh is true, appends result.list
 * and then calls loadFinished with the outcome. Only the refresh and loading flags are kept, and
 * both start false.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class RelevantModuleFragment : BaseListFragment(){
    private var openRefresh: Boolean = false
    private var openLoading: Boolean = false

    private val moduleCode: String by lazy { arguments?.getString("caseId") ?: "" }
    private val api: VideoApi by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }
    /**
     * Lives as long as the fragment, so pages append to one list. mAdapter returns this instance
     * rather than a new one.
     */
    private val adapter: ModuleListAdapter = ModuleListAdapter()

    companion object {
        // The code is stored under "caseId", the key the lazy moduleCode reads. Any other key
        // would leave moduleCode as "".
        fun newInstance(moduleCode: String): RelevantModuleFragment {
            val fragment = RelevantModuleFragment()
            fragment.arguments = bundleOf("caseId" to moduleCode)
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
        // Runs after super.initViewAfterView(), so the divider is added once the base setup has
        // run.
        recyclerView.addDivider(mContext, 1f)
    }

    override fun loadData(isRefresh: Boolean) {
        // This pages through relevantCourseAsync by moduleCode, using the base class's
        // currentPage.
        api.relevantCourseAsync(
            page = currentPage,
            module_code = moduleCode
        ).launchNet(
            this,
            object :DialogCallback<ModuleListBean>(){
                override fun onError(e: RequestException) {
                    super.onError(e)
                    // On failure the list keeps its current items and loadFinished gets false.
                    loadFinished(false)
                }

                override fun handleResult(result: ModuleListBean) {
                    if (isRefresh){
                        adapter.data.clear()
                    }
                    var list = result.list
                    // A null or empty list is skipped, but loadFinished(true) still runs, so an
                    // empty page counts as a success.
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

    override val mAdapter: ModuleListAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

}
