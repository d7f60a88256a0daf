/*
 * Shows one user's course progress as a paged list, filtered by a type string that the factory
 * stores in the fragment arguments. The base list class supplies currentPage, recyclerView, the
 * status manager, loadFinished and the coroutine scope that this class uses. loadData requests the
 * current page from VideoApi and clears the adapter first on a refresh. It then appends the rows
 * to ModuleListAdapter, except for an empty first page, which switches the status view to empty.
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
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class MyCourseFragment : BaseListFragment() {
    /**
     * Read lazily from the "type" argument, so it is only valid once arguments are attached; a
     * fragment created without newInstance gets an empty string.
     */
    private val type: String by lazy {
        arguments?.getString("type") ?: ""
    }

    companion object {
        /**
         * Passing the type through a Bundle rather than a constructor lets the framework restore
         * it when it recreates the fragment.
         */
        fun newInstance(type: String): MyCourseFragment {
            val args = bundleOf(
                "type" to type
            )
            val fragment = MyCourseFragment()
            fragment.arguments = args

            return fragment
        }
    }


    private val api: VideoApi by lazy {
        RetrofitClient.getInstance().create(VideoApi::class.java)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1f)
    }

    /**
     * On a refresh the old rows are cleared inside the callback, not before the request, so the
     * list keeps showing data until the response arrives.
     */
    override fun loadData(isRefresh: Boolean) {
        launchNet(
            api.courseProgressAsync(page = currentPage, type = type),
            object : DialogCallback<List<ModuleListBean.Data>>(false) {
                override fun handleResult(result: List<ModuleListBean.Data>) {
                    if (isRefresh) {
                        mAdapter.data.clear()
                    }
                    // Only an empty first page counts as empty; an empty later page is appended as
                    // nothing and still reported with loadFinished(true).
                    if (currentPage == 1 && result.isEmpty()) {
                        mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    } else {
                        mAdapter.addData(result)
                        loadFinished(true)
                    }
                }

                // Runs the base error handling first, then reports a failed load so the list stops
                // its loading state.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }
            },
            scope
        )

    }

    private val adapter = ModuleListAdapter()

    override val mAdapter: ModuleListAdapter
        get() = adapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
