/*
 * Shows the teachers of one course as a list. newInstance stores the course id in the argument
 * bundle, and courseId reads it back lazily. initView attaches the adapter and a divider to the
 * RecyclerView. initData requests page 1 of the course detail and hands the result's teacher
 * entries to that same adapter.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.TeacherIntroductionAdapter
import kotlinx.android.synthetic.main.fragment_course_catalog.*

class TeacherIntroductionFragment : BaseFragment() {

    // Falls back to an empty string when there are no arguments or no "courseId" key, and the
    // request is still sent with that empty id.
    private val courseId: String by lazy { arguments?.getString("courseId") ?: "" }
    private val mAdapter: TeacherIntroductionAdapter by lazy { TeacherIntroductionAdapter() }
    private val api: VideoApi by lazy {
        RetrofitClient.getInstance().create(VideoApi::class.java)
    }

    companion object {
        fun newInstance(courseId: String): TeacherIntroductionFragment {
            val fragment = TeacherIntroductionFragment()
            // The key must match the one courseId reads back, or the fragment would load with an
            // empty id.
            fragment.arguments = bundleOf("courseId" to courseId)
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_catalog
    }

    override fun initData() {
        loadTeachers()
    }

    private fun loadTeachers() {
        launchNet(this,
                api.courseDetailAsync(courseId = courseId, page = 1),
                object : DialogCallback<VideoDetailBean>() {
                    override fun handleResult(result: VideoDetailBean) {
                        // addData appends, so the teachers are added after whatever rows the
                        // adapter already holds.
                        mAdapter.run { addData(result.teacher) }
                    }
                }, scope = scope
        )

    }

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addDivider(mContext, 1f)
    }

}
