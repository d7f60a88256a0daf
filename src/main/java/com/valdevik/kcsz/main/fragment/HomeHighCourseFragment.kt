/*
 * Lists courses in a two-column grid, paged from highCourseAsync and filtered by a lecture type
 * and a course type. newInstance stores both types as arguments, initViewAfterView reads them back
 * into school and course, and later EventTypeBean posts on the Bus replace them and reload.
 * loadData sends the current page with the two filters, and the callback either replaces or
 * appends rows in mAdapter.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.bean.EventTypeBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.CourseListHorAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

/**
 * 优质课
 */
class HomeHighCourseFragment : BaseListFragment() {
    companion object {
        /**
         * The bundle keys must match the getString keys read in initViewAfterView, or both filters
         * fall back to empty.
         */
        fun newInstance(course_type : String,lecture_type : String): HomeHighCourseFragment {
            val fragment = HomeHighCourseFragment()
            fragment.arguments = bundleOf("course_type" to course_type, "lecture_type" to lecture_type)
            return fragment
        }
    }
    private val api by lazy {
        RetrofitClient.instance.create(HomeApi::class.java)
    }
    override val mAdapter = CourseListHorAdapter()
    /**
     * Both filters start from the arguments (empty when there are none), so requests sent before
     * any EventTypeBean arrives use the caller's types.
     */
    private var school = ""
    private var course = ""
    override fun initViewAfterView() {
        super.initViewAfterView()
        // lecture_type feeds school and course_type feeds course, matching the parameter names in
        // loadData.
        school = arguments?.getString("lecture_type") ?: ""
        course = arguments?.getString("course_type") ?: ""
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        // Each EventTypeBean overwrites both filters and reloads page one from the refresh state,
        // replacing the current rows.
        val subscription = Bus.bus
            .ofType(EventTypeBean::class.java)
            .subscribe{
                school = it.school
                course = it.course
                currentPage = 1
                loadData(isRefresh = true)
            }
        // Registers the subscription under this fragment in the Bus, so it can be unregistered
        // together with the fragment.
        subscription.registerInBus(this)
    }
    override fun loadData(isRefresh: Boolean) {
        launchNet(this,api.highCourseAsync(page = currentPage, lecture_type = school, course_type = course),object : DialogCallback<List<CourselistBean>>() {
            override fun handleResult(result: List<CourselistBean>) {
                bindCourses(result)
            }
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }
            // A refresh, including one triggered by a filter event, clears the old rows before
            // appending; paging loads only append.
            private fun bindCourses(result :List<CourselistBean>) {
                if (isRefresh) mAdapter.data.clear()
                mAdapter.addData(result)
                loadFinished(true)
            }
        },scope)
    }
    override fun layoutManager(): GridLayoutManager{
        return GridLayoutManager(activity, 2)
    }

}
