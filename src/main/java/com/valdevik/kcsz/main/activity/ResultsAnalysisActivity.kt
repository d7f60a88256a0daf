/*
 * Shows a paged list of results-analysis entries from the home API, keeping only entries whose
 * exam style is a number above 2. Each load requests currentPage and then replaces or appends
 * adapter rows. It reports success or failure through loadFinished so the base list activity can
 * end its loading state. Tapping a row opens the detail screen for that entry.
 */
package com.valdevik.kcsz.main.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ResultsAnalysisBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ResultsAnalysisAdapter

/**
 * 成绩分析页面
 */
class ResultsAnalysisActivity : BaseListActivity() {
    private val api by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }
    private val adapter: ResultsAnalysisAdapter = ResultsAnalysisAdapter()

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(getString(R.string.results_analysis), true)
        recyclerView.addDivider(activity, 1.0F)
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getAdapter(): ResultsAnalysisAdapter {
        return adapter
    }

    /**
     * Every load goes through loadResults. That method reads currentPage when it runs to decide
     * whether to replace or append rows.
     */
    override fun loadData(refresh: Boolean) {
        loadResults()
    }

    override fun setListener() {
        // The lambda's adapter parameter shadows the field. Its row data is cast to
        // ResultsAnalysisBean before being passed to the detail screen.
        adapter.setOnItemClickListener { adapter, _, position ->
            ResultsAnalysisDetailActivity.start(activity, adapter.data[position] as ResultsAnalysisBean)
        }
    }

    private fun loadResults() {
        launchNet(api.resultsAnalysisAsync(page = currentPage),
            callback = object : DialogCallback<List<ResultsAnalysisBean>>() {
                // Calls loadFinished(false) after the base error handling so the list leaves its
                // loading state as failed.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: List<ResultsAnalysisBean>) {
                    // A first page, even an empty one, replaces the existing rows; later pages only
                    // append.
                    if (currentPage == 1) {
                        adapter.data.clear()
                        // Page 1 is marked empty up front, before filtering decides which rows
                        // arrive.
                        viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    }
                    val list = ArrayList<ResultsAnalysisBean>()
                    result.forEach {
                        try {
                            // For example, styles "3" and "5" are kept, while "1" and "2" are
                            // dropped. Non-numeric text such as "x" throws and is skipped by the
                            // catch, so one bad entry does not fail the whole page.
                            if (it.examStyle.toInt() > 2) {
                                list.add(it)
                            }
                        } catch (ex: Exception) {
                            // entries whose exam style is not a number are skipped
                        }
                    }
                    // Filtering happens per page, so a page can add fewer rows than the server
                    // returned, or none at all.
                    adapter.addData(list)
                    loadFinished(true)
                }
            }, scope = scope)
    }
}
