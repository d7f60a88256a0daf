/*
 * Shows paged results of a fast search in a list, or in a two-column grid for "caseSearch".
 * Construction arguments fix the type and fields and give the first keyword. initViewAfterView
 * turns the type into a category number and a row decoration, and subscribes to search events that
 * swap the keyword and reload. loadData sends keyword, type, fields, the "like" match type and
 * currentPage, then appends rows or switches the status view.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.SearchApi
import com.valdevik.kcsz.bean.EventSearchBean
import com.valdevik.kcsz.bean.SearchBean
import com.valdevik.kcsz.bean.SearchResultBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.SearchResultAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

class FastSearchResultFragment : BaseListFragment() {
    private val api by lazy { RetrofitClient.instance.create(SearchApi::class.java) }
    private val type by lazy { arguments?.getString("type") }
    private val fields by lazy { arguments?.getString("fields") }
    private var keyword: String? = ""
    private val matchType = "like"
    /**
     * Stays 1 when type matches no branch below, or when fields is missing.
     */
    private var category = 1
    override var mAdapter: SearchResultAdapter = SearchResultAdapter()

    companion object {
        fun newInstance(type: String, key: String, fields: String): FastSearchResultFragment =
            FastSearchResultFragment().apply {
                arguments = bundleOf("type" to type, "key" to key, "fields" to fields)
            }
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // With no arguments or no key, toString() on the null gives the text "null", so keyword is
        // never null after this.
        keyword = arguments?.getString("key").toString()
        // Returning here skips the category, the decoration and the bus subscription.
        if (fields == null) return
        when (type) {
            "moduleSearch" -> {
                category = 1
                recyclerView.addDivider(mContext, 1f)
            }
            "caseSearch" -> {
                category = 2
                // Two columns, matching the span count that layoutManager gives the same type.
                recyclerView.addItemDecoration(GridSpacingItemDecoration(2,10,true))
            }
            "courseSearch" -> {
                category = 3
                recyclerView.addDivider(mContext, 1f)
            }
        }
        // Each search event replaces the keyword and reloads page one as a refresh, so results for
        // the old keyword are dropped.
        Bus.bus.ofType(EventSearchBean::class.java).subscribe { bean ->
            keyword = bean.key
            // The request reads currentPage, so it must be reset before loadData.
            currentPage = 1
            loadData(true)
        }.registerInBus(this)
    }
    
    override fun layoutManager(): RecyclerView.LayoutManager {
        // Must agree with the grid decoration added in initViewAfterView.
        return if (type == "caseSearch")
            GridLayoutManager(mContext, 2)
        else
            LinearLayoutManager(mContext)
    }

    override fun loadData(isRefresh: Boolean) {
        launchNet(
            api.fastSearchAsync(keyword ?: "", type ?: "", fields ?: "", matchType, currentPage),
            object : DialogCallback<SearchResultBean>(false) {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    // Only this exact message clears the rows. Other failures keep the rows
                    // already shown.
                    if (e.message == "未检索到数据！") {
                        // 未检索到数据时清空列表
                        mAdapter.data.clear()
                        mAdapter.notifyDataSetChanged()
                    }
                    // Every error ends in the success status, not an error view.
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                override fun onSuccess(result: SearchResultBean) {
                    // A load-more call appends to the existing rows.
                    if (isRefresh)
                        mAdapter.data.clear()
                    // An empty first page ends the load and shows the empty view, after a refresh
                    // has already cleared the old rows.
                    if (currentPage == 1 && result.list.isEmpty()) {
                        mAdapter.notifyDataSetChanged()
                        loadFinished(true)
                        mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                        return
                    }
                    // Each item is wrapped with the category chosen earlier. For example, a
                    // "caseSearch" item becomes SearchBean(2, data). An empty later page adds
                    // nothing and still reports success.
                    result.list.forEachIndexed { _, data ->
                        mAdapter.addData(SearchBean(category, data))
                    }
                    loadFinished(true)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }
            },
            scope
        )
    }
}
