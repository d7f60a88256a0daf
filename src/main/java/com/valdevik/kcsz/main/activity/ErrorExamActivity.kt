/*
 * Lists the user's error exam papers page by page on top of BaseListActivity, which provides
 * recyclerView, currentPage, scope and loadFinished. loadData requests one page for the stored
 * typeCode2 and either replaces or appends the adapter rows. It then tells loadFinished whether
 * the request succeeded. Refresh and load-more start as false and change only through
 * setOpenRefresh and setOpenloadMore, which the matching getters report back.
 */
package com.valdevik.kcsz.main.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.ErrorExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ErrorExamAdapter

class ErrorExamActivity : BaseListActivity() {
    private val api by lazy { RetrofitClient.instance.create(TestCenterApi::class.java) }
    private var openLoadMore = false
    private var openRefresh = false

    override fun getOpenRefresh(): Boolean = openRefresh

    override fun getOpenloadMore(): Boolean = openLoadMore

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(getString(R.string.ctzj),true)
        recyclerView.addDivider(this, 1f)
    }

    /**
     * The page number comes from currentPage, not from the refresh flag. The flag only decides
     * whether old rows are dropped first.
     */
    override fun loadData(refresh: Boolean) {
        val typeCode = UserPreferences.instance.typeCode2

        val call = api.getErrPapersAsync(
            typeCode = typeCode,
            page = currentPage
        )
        launchNet(call, object : DialogCallback<List<ErrorExamBean.Data>>() {
            override fun handleResult(result: List<ErrorExamBean.Data>) {
                // When refresh is true the old rows are cleared first, so a reload replaces the list;
                // otherwise the page is appended.
                if (refresh) adapter.data.clear()
                adapter.addData(result)
                loadFinished(true)
            }

            // super.onError runs first, then loadFinished(false) reports the failure to the base
            // list.
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }
        }, scope)
    }

    override fun setOpenloadMore(open: Boolean) {
        openLoadMore = open
    }

    override fun setOpenRefresh(open: Boolean) {
        openRefresh = open
    }

    /**
     * Kept in a property so that getAdapter returns the same instance on every call, which is the
     * one loadData fills.
     */
    private val adapter = ErrorExamAdapter()
    override fun getAdapter(): ErrorExamAdapter = adapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun hasToolbar(): Boolean = true
}
