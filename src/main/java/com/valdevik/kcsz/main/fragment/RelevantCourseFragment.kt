package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.CourseListAdapter

class RelevantCourseFragment : BaseListFragment(){
    private var openRefresh: Boolean = false
    private var openLoading: Boolean = false
    /**
     * Only this fragment overrides the load-more getter and setter. Like the other flags, it
     * starts false until setOpenloadMore is called.
     */
    private var openLoadMore: Boolean = false
    /**
     * This is lazy so the bundle is read only after newInstance has attached it. Without arguments
     * the id is "".
     */
    private val courseId: String by lazy { arguments?.getString("courseId") ?: "" }
    private val api: VideoApi by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }
    private val adapter:CourseListAdapter = CourseListAdapter()

    companion object {
        // The argument is stored under "courseId", which the lazy read below must match. The same
        // value is later sent as tcid.
        fun newInstance(courseId: String): RelevantCourseFragment {
            val courseFragment = RelevantCourseFragment()
            courseFragment.arguments = bundleOf("courseId" to courseId)
            return courseFragment
        }
    }

    override fun getOpenLoading(): Boolean {
        return openLoading
    }

    override fun getOpenRefresh(): Boolean {
        return openRefresh
    }

    override fun getOpenloadMore(): Boolean {
        return openLoadMore
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext, 1f)
    }

    override fun loadData(isRefresh: Boolean) {
        api.courseDetailAsyncDefaults(
            page = currentPage,
            tcid = courseId
        ).launchNet(
            this,
            object :DialogCallback<VideoDetailBean>(){
                // Errors are handled by the default handling first, then reported to the base list
                // as a failed load.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: VideoDetailBean) {
                    // On refresh the old rows are cleared so the result replaces them instead of
                    // being appended.
                    if (isRefresh){
                        adapter.data.clear()
                    }
                    var list = result.alist
                    // A null or empty alist still ends with loadFinished(true). After a refresh,
                    // that leaves the list empty.
                    if (!list.isNullOrEmpty()) {
                        adapter.addData(list)
                    }
                    loadFinished(true)
                }
            }, scope
        )
    }

    override fun setOpenLoading(openLoading: Boolean) {
        this.openLoading = openLoading
    }

    override fun setOpenRefresh(openRefresh: Boolean) {
        this.openRefresh = openRefresh
    }

    override fun setOpenloadMore(openLoadMore: Boolean) {
        this.openLoadMore = openLoadMore
    }

    override val mAdapter: CourseListAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

}
