/*
 * Shows a paged list of exams for the course named by the "courseId" argument, and opens the exam
 * preparation screen when a row is tapped. The base list fragment calls loadData, which asks the
 * video API for the page given by currentPage. Any exams returned are appended to the adapter, and
 * the outcome is passed back through loadFinished.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.RelevantPapersBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import com.valdevik.kcsz.main.adapter.RelevantPapersAdapter

/**
 * 相关试卷页面
 */
class RelevantPapersFragment : BaseListFragment() {

    /**
     * Falls back to an empty string when the argument bundle or the key is absent, so the request
     * always gets a non-null course id.
     */
    private val courseId by lazy { arguments?.getString("courseId") ?: "" }
    private val api by lazy { RetrofitClient.instance.create<VideoApi>(VideoApi::class.java) }

    override val mAdapter: RelevantPapersAdapter = RelevantPapersAdapter()

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun getOpenRefresh(): Boolean = false

    override fun getOpenLoading(): Boolean = false

    override fun initViewAfterView() {
        super.initViewAfterView()
    }

    override fun loadData(refresh: Boolean) {
        loadPapers()
    }

    private fun loadPapers() {
        launchNet(
            api.relevantPapersAsync(courseId = courseId, page = currentPage),
            object : DialogCallback<RelevantPapersBean>(false) {
                // Passing false lets the base list fragment end its load state without adding
                // rows.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: RelevantPapersBean) {
                    // An empty exam list adds nothing to the adapter but still counts as a
                    // successful load.
                    if (result.examList.isNotEmpty()) {
                        mAdapter.addData(result.examList)
                    }
                    loadFinished(true)
                }
            },
            scope
        )
    }

    override fun setListener() {
        // The click position indexes the adapter's current data, so the exam id comes from the
        // tapped row.
        mAdapter.setOnItemClickListener { _, _, position ->
            PrepareExamAntivity.start(mContext, mAdapter.data[position].examid)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
