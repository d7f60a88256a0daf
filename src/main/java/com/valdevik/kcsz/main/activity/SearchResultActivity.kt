/*
 * Shows paged search results for three search kinds. SearchResultLauncher.start hands every filter
 * over as intent extras, and lazy properties read them back under matching keys. initViewAfterView
 * rejects a missing fields value and picks a display mode and item decoration from the type, while
 * layoutManager picks one or two columns from the same type. Each loadData call builds a parameter
 * map, serializes it to JSON and sends it through SearchApi. The callback then clears the shared
 * adapter, appends to it or marks the page empty, tagging each row with the current mode.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.SearchApi
import com.valdevik.kcsz.bean.SearchBean
import com.valdevik.kcsz.bean.SearchResultBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.SearchResultAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

/**
 *  视频检索结果页面
 */
class SearchResultActivity : BaseListActivity() {

    private val api by lazy {
        RetrofitClient.getInstance().create(SearchApi::class.java)
    }

    private val type by lazy { intent.getStringExtra("type") }
    private val month by lazy { intent.getStringExtra("month") }
    private val startDate by lazy { intent.getStringExtra("start_date") }
    private val endDate by lazy { intent.getStringExtra("end_date") }
    private val dateType by lazy { intent.getStringExtra("date_type") }
    private val fields by lazy {
        intent.getStringExtra("fields")
    }
    private val key by lazy { intent.getStringExtra("key") }

    private val matching by lazy { intent.getStringExtra("matching") }
    private val courseType by lazy { intent.getStringExtra("courseType") }
    /**
     * Row kind passed into every SearchBean: 1 for moduleSearch, 2 for caseSearch, 3 for
     * courseSearch; any other type keeps 1.
     */
    private var mode = 1
    override fun hasToolbar(): Boolean {
        return true
    }

    override fun layoutManager(): RecyclerView.LayoutManager {
        // Two columns for case results, which has to agree with the two-column spacing decoration
        // added in initViewAfterView.
        if (type == "caseSearch") {
            return GridLayoutManager(this, 2)
        }
        return LinearLayoutManager(this)
    }

    override fun loadData(refresh: Boolean) {
        getKeyList(refresh)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("检索结果", true)
        // Without fields the request has no column value, so the page shows a short error toast
        // and closes before any decoration is added.
        if (fields == null) {
            ToastUtils.showShort("数据异常")
            finish()
            return
        }
        when (type) {
            "moduleSearch" -> {
                mode = 1
                addDivider(getRecyclerView(), activity, 1f)
            }
            "caseSearch" -> {
                mode = 2
                getRecyclerView().addItemDecoration(GridSpacingItemDecoration(2, 10, true))
            }
            "courseSearch" -> {
                mode = 3
                addDivider(getRecyclerView(), activity, 1f)
            }
        }
    }

    private val adapter = SearchResultAdapter()

    private fun getKeyList(refresh: Boolean) {
        // The comma list is sent as a list string: for example "a,b" splits into [a, b], and
        // toString yields "[a, b]" for top_subject.
        val arr = courseType.split(",")
        val params = HashMap<String, String>()
        params["token"] = UserPreferences.instance.token
        params["account"] = UserPreferences.instance.name
        params["collegename"] = UserPreferences.instance.school
        // Pages are requested 20 at a time, numbered by the base list's currentPage.
        params["page"] = currentPage.toString()
        params["limit"] = "20"
        params["matched"] = matching
        params["keyword"] = key
        params["type"] = type
        params["date_type"] = dateType
        params["months"] = month
        params["start_time"] = startDate
        params["end_time"] = endDate
        params["colum"] = fields
        params["top_subject"] = arr.toString()
        val paramsJson = Gson().toJson(params)
        launchNet(this, api.videoSearchAsync(paramsJson), object : DialogCallback<SearchResultBean>() {
            override fun handleResult(result: SearchResultBean) {
                // A refresh drops the old rows before appending, so the list shows only the newly
                // loaded page.
                if (refresh) {
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
                // An empty first page shows the empty status and skips loadFinished. An empty
                // later page appends nothing and still finishes as a success.
                if (currentPage == 1 && result.list.isEmpty()) {
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    return
                }
                for (item in result.list) {
                    adapter.addData(SearchBean(mode, item))
                }
                loadFinished(true)
                viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // The error is reported as a failed load, but the status is set to success so rows
                // already loaded stay visible.
                loadFinished(false)
                viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }
        }, scope)
    }


    override fun getAdapter(): SearchResultAdapter {
        return adapter
    }

    companion object SearchResultLauncher {
        fun start(context: Context, type: String, key: String, fields: String,
                  courseType: String, dateType: String, month: String, startDate: String,
                  endDate: String, matching: String) {
            // Each extra key here must equal the key its lazy property reads. month is stored as
            // "month" but sent to the server as "months", and fields is sent as "colum".
            Intent(context, SearchResultActivity::class.java).let {
                it.putExtra("type", type)
                it.putExtra("key", key)
                it.putExtra("fields", fields)
                it.putExtra("matching", matching)
                it.putExtra("courseType", courseType)
                it.putExtra("date_type", dateType)
                it.putExtra("month", month)
                it.putExtra("start_date", startDate)
                it.putExtra("end_date", endDate)
                context.startActivity(it)
            }
        }
    }

}
