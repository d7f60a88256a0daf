/*
 * Pages through a teacher list filtered by lecture type and course type. The "title" argument
 * supplies the first lecture type. Each EventTypeBean posted on the RxBus replaces both filters
 * and triggers a refresh. loadData packs the token, account, page and filters into one JSON string
 * for moreTeachersAsync. Its callback clears the rows on refresh, appends the new page, sets the
 * status view to success and reports the outcome through loadFinished. currentPage and
 * loadFinished come from BaseListFragment.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.EventTypeBean
import com.valdevik.kcsz.bean.TeacherListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.TeacherListAdapter

class TeacherListFragment : BaseListFragment() {

    private val api: HomeApi by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    /**
     * Stays empty until initViewAfterView copies the title argument into it or a bus event
     * replaces it.
     */
    private var lectureType = ""

    /**
     * Only a bus event ever sets this, so earlier requests send an empty course type.
     */
    private var courseType = ""

    companion object {
        fun newInstance(title: String): TeacherListFragment {
            val fragment = TeacherListFragment()
            fragment.arguments = bundleOf("title" to title)
            return fragment
        }
    }

    private val adapter: TeacherListAdapter = TeacherListAdapter()

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1f)
        // A missing argument leaves the lecture type filter as an empty string.
        lectureType = arguments?.getString("title") ?: ""

        // Reload the list whenever a new school/course filter is posted on the bus
        Bus.bus.ofType(EventTypeBean::class.java).subscribe {
            lectureType = it.school
            courseType = it.course
            // Passing true makes handleResult clear the old rows, so rows from the previous filter
            // are not kept.
            loadData(true)
        }.registerInBus(this)
    }

    override fun loadData(refresh: Boolean) {
        val query = hashMapOf<String, String>()
        query["token"] = UserPreferences.token
        query["account"] = UserPreferences.name
        // The page number comes from the base class's currentPage, with 20 rows requested per
        // page.
        query["page"] = "$currentPage"
        query["limit"] = "20"
        query["teacher_name"] = ""
        query["lecture_type"] = lectureType
        query["course_type"] = courseType
        // The whole map becomes a single JSON string, which is the only argument moreTeachersAsync
        // takes.
        val json = Gson().toJson(query)
        launchNet(
                this,
                api.moreTeachersAsync(json),
                object : DialogCallback<List<TeacherListBean>>() {
                    override fun handleResult(result: List<TeacherListBean>) {
                        if (refresh) {
                            // Only a refresh clears the data; with refresh false the next page is
                            // appended after the current rows.
                            mAdapter.data.clear()
                        }
                        mAdapter.addData(result)
                        // requireView throws if the fragment has no view when the response
                        // arrives.
                        requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).status = ViewStatusManager.ViewStatus.success
                        loadFinished(true)
                    }

                    override fun onError(e: RequestException) {
                        super.onError(e)
                        // false tells the base list the load failed, after the super call has
                        // handled the error.
                        loadFinished(false)
                        requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).status = ViewStatusManager.ViewStatus.success
                    }
                },
                scope = scope
        )
    }

    /**
     * The base class works through this getter, which always returns the single adapter built when
     * the fragment is constructed.
     */
    override val mAdapter: TeacherListAdapter get() = adapter
    override fun layoutManager() = LinearLayoutManager(activity)

}
