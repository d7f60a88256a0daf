/*
 * Lists the courses of one lecturer, page by page, for the lecturer detail screen. newInstance
 * stores the speaker code in the arguments. Each loadData call builds a parameter map from the
 * stored user session and the current page, turns it into a JSON string with Gson, and sends that
 * string as the only argument of teacherDetailAsync. On success, a refresh clears the adapter
 * before the new page is appended, while other loads simply append. Both outcomes are reported to
 * the base class through loadFinished.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.TeacherDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.CourseListAdapter

/**
 * 讲师详情页面课程列表
 */
class TeacherCourseFragment : BaseListFragment() {
    private val speakerCode by lazy { arguments?.getString("speakerCode") }
    private val courseId by lazy { arguments?.getString("courseId") ?: "" }

    companion object {
        /**
         * The speaker code must be given here, because a fragment built without it sends an empty
         * speaker_code.
         */
        fun newInstance(speakerCode: String) = TeacherCourseFragment().apply {
            arguments = bundleOf("speakerCode" to speakerCode)
        }
    }

    private val api by lazy { RetrofitClient.instance.create<HomeApi>(HomeApi::class.java) }

    override val mAdapter: CourseListAdapter = CourseListAdapter()

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun getOpenLoading(): Boolean = false

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1f)
    }

    override fun loadData(refresh: Boolean) {
        // Every value is a string, so the page number is converted to text and the page size is
        // fixed at 20. For example, currentPage 2 sends "page":"2" and "limit":"20".
        val map = HashMap<String, String>()
        map["token"] = UserPreferences.instance.token
        map["account"] = UserPreferences.instance.name
        map["page"] = currentPage.toString()
        map["limit"] = "20"
        map["istopunvise"] = UserPreferences.instance.ipType
        map["speaker_code"] = speakerCode ?: ""
        val data = Gson().toJson(map)
        launchNet(
            api.teacherDetailAsync(data),
            object : DialogCallback<TeacherDetailBean>(false) {
                override fun handleResult(result: TeacherDetailBean) {
                    // Clearing only on refresh keeps earlier pages during load-more, and stops a
                    // refresh from showing the old rows twice.
                    if (refresh) {
                        mAdapter.data.clear()
                    }
                    if (result.courselist.isNotEmpty()) {
                        mAdapter.addData(result.courselist)
                    }
                    loadFinished(true)
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }
            },
            scope
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
