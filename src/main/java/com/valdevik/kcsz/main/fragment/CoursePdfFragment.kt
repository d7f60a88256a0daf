package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.PDFAdapter

class CoursePdfFragment : BaseListFragment() {
    /**
     * 是否开启下拉刷新功能
     */
    override fun getOpenRefresh() = false

    /**
     * 是否开启加载更多功能
     */
    override fun getOpenLoading() = false

    companion object {
        fun newInstance(courseId: String): CoursePdfFragment {
            return CoursePdfFragment().apply {
                // This key must match the one read in courseId.
                arguments = bundleOf("courseId" to courseId)
            }
        }
    }

    override val mAdapter: PDFAdapter =
        PDFAdapter()

    private val courseId by lazy {
        // Without arguments the id is an empty string, and the request is still sent with it.
        arguments?.getString("courseId") ?: ""
    }

    private val api by lazy {
        RetrofitClient.instance.create(VideoApi::class.java)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1.0f)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(api.courseDetailAsync(courseId = courseId, type = 1), object :
            DialogCallback<VideoDetailBean>(false) {
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
                // A failed request still sets the status to success, so the list stays shown after
                // loadFinished(false).
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            override fun handleResult(result: VideoDetailBean) {
                if (refresh) {
                    // Old items are cleared only on refresh; otherwise new results are appended.
                    mAdapter.data.clear()
                }
                // A null or empty PDF list ends loading, but the list is still passed to addData.
                if (result.pdf.data.isNullOrEmpty()) {
                    loadFinished(false)
                }
                mAdapter.addData(result.pdf.data)
            }
        }, scope)

    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }
}
