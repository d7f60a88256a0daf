/*
 * Shows a paged list of exams for the subject code stored in UserPreferences, with a search row
 * above the list. The base list class calls loadData, which goes to requestExamList; that builds
 * the request fields, turns them into one JSON string and sends it through launchNet on the
 * activity scope. On success a refresh replaces the list and any other load appends to it, and
 * loadFinished reports the outcome either way. The header view is added to the adapter in
 * initViewAfterView and gets its click listener in setListener.
 */
package com.valdevik.kcsz.main.activity

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ExamListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ExamListAdapter

class SelfTestActivity : BaseListActivity() {

    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    /**
     * Lazy, so initViewAfterView and setListener both get the same inflated header, the one the
     * adapter shows.
     */
    private val headView by lazy { View.inflate(activity, R.layout.head_search, null) }

    /**
     * Created once, so every getAdapter call returns the same instance.
     */
    private val examListAdapter = ExamListAdapter()

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(UserPreferences.typeText, true)
        recyclerView.addDivider(activity, 1f)
        // Adding the header here puts the search row above the exam items instead of among them.
        adapter.addHeaderView(headView)
    }

    override fun loadData(refresh: Boolean) = requestExamList(refresh)

    override fun setListener() {
        headView.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            FastSearchActivity.start(activity)
        }
    }

    override fun getAdapter(): ExamListAdapter
        = examListAdapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    private fun requestExamList(refresh: Boolean){
        val params = hashMapOf<String, Any>().apply {
            this["token"] = UserPreferences.token
            this["account"] = UserPreferences.name
            this["collegeName"] = UserPreferences.school
            // The page number comes from the base list class's currentPage, and each request asks
            // for at most 20 items.
            this["page"] = currentPage.toString()
            this["limit"] = 20.toString()
            this["subjectcode"] = UserPreferences.typeCode2
            this["yearend"] = ""
            this["yearstart"] = ""
            this["examkeyword"] = ""
            this["istopunvise"] = UserPreferences.ipType
        }
        // The API method takes the whole parameter map as one JSON string, not as separate fields.
        val json = Gson().toJson(params)
        launchNet(api.getExamListBySubAsync(json), object : DialogCallback<List<ExamListBean>>() {
            override fun handleResult(result: List<ExamListBean>) {
                // A refresh clears the old rows first so that page results don't pile up on stale
                // data. Otherwise the new page goes after the rows already shown.
                if (refresh) {
                    adapter.data.clear()
                }
                adapter.addData(result)
                loadFinished(true)
            }

            override fun onError(e: RequestException) {
                // Keeps the base callback's error handling and then tells the list that the load
                // failed.
                super.onError(e)
                loadFinished(false)
            }
        }, scope)
    }

    override fun hasToolbar(): Boolean {
        return true
    }
}
