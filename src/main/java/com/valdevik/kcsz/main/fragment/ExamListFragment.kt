/*
 * Shows a paged list of exams fetched from HomeApi, filtered by the type string passed in through
 * newInstance, under a search header that opens FastSearchActivity. BaseListFragment calls
 * loadData with a refresh flag and supplies currentPage, recyclerView and mStatusManager. This
 * class hands its adapter to the base through mAdapter and reports each page's outcome back with
 * loadFinished.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ExamListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.activity.FastSearchActivity
import com.valdevik.kcsz.main.adapter.ExamListAdapter
import kotlinx.android.synthetic.main.head_search.view.*

class ExamListFragment : BaseListFragment() {
    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    // Read from the bundle set by newInstance; a fragment built without arguments or without that
    // key sends an empty string as isnote.
    private val type: String by lazy { arguments?.getString("type") ?: "" }

    private val headView by lazy { View.inflate(activity, R.layout.head_search, null) }
    // Created eagerly with the fragment; the mAdapter getter returns this same instance to the
    // base class.
    private val adapter = ExamListAdapter()

    override fun loadData(refresh: Boolean) {
        loadExams(refresh)
    }

    override fun setListener() {
        headView.ll_search.setOnClickListener { FastSearchActivity.start(mContext) }
    }

    override val mAdapter: ExamListAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1.0f)
        adapter.addHeaderView(headView)
    }

    private fun loadExams(refresh: Boolean) {
        // The page number is whatever currentPage the base class holds at call time; no paging
        // arithmetic happens here.
        launchNet(api.getNotAnswerExamListAsync(page = currentPage, isnote = type), object : DialogCallback<List<ExamListBean>>() {
            override fun handleResult(data: List<ExamListBean>) {
                // On refresh the old rows are cleared before the new page is appended; otherwise
                // the page is added after the existing rows.
                if (refresh) adapter.data.clear()
                adapter.addData(data)
                loadFinished(true)
                mStatusManager.status = ViewStatusManager.ViewStatus.success
            }

            // Failure still calls loadFinished, with false, and sets the same success status as
            // the success path.
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
                mStatusManager.status = ViewStatusManager.ViewStatus.success
            }
        }, scope = scope)
    }

    companion object Factory {
        /**
         * This is the path by which type reaches the fragment: bundleOf stores it under the "type"
         * key that the lazy type property reads.
         */
        fun newInstance(type: String): ExamListFragment {
            return ExamListFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

}
