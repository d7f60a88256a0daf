/*
 * Lists the PDF entries for one course, and the overrides turn off the base class refresh and
 * loading options. loadData asks pdfAsync for the courseId and currentPage and adds the results to
 * PDFAdapter. A refresh clears the rows first. courseId comes from the arguments set in
 * newInstance.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.PDFBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.PDFAdapter

class ModulePdfFragment : BaseListFragment() {

    override fun getOpenRefresh() = false
    override fun getOpenLoading() = false
    override val mAdapter = PDFAdapter()

    private val api by lazy { RetrofitClient.instance.create(VideoApi::class.java) }
    /**
     * Falls back to an empty string when the argument is missing, so the request is still sent.
     */
    private val courseId by lazy { arguments?.getString("courseId") ?: "" }

    override fun initView() {
        super.initView()
        recyclerView.addDivider(mContext, 1f)
    }

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(context)

    override fun loadData(isRefresh: Boolean) {
        launchNet(api.pdfAsync(courseId, currentPage),
            object : DialogCallback<List<PDFBean>>(
                false
            ) {
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            // Unlike ModuleListFragment, this never changes the status view on success and never
            // shows an empty state.
            override fun handleResult(result: List<PDFBean>) {
                if (isRefresh) mAdapter.data.clear()
                // An empty page calls loadFinished(false), the same call as the error path. A
                // non-empty page does not call loadFinished here.
                if (result.isEmpty()) loadFinished(false)
                mAdapter.addData(result)
            }
        }, scope)
    }

    companion object Factory {

        /**
         * Puts courseId under the key that the lazy courseId property reads.
         */
        fun newInstance(
            courseId: String
        ): ModulePdfFragment {
            val fragment = ModulePdfFragment()

            val args = bundleOf(
                "courseId" to courseId
            )

            fragment.arguments = args
            return fragment
        }



    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
