/*
 * Fetches page 1 of a course's details from VideoApi when initData runs. It fills four TextViews
 * in fragment_course_detail with the course's keywords, introduction, teaching objectives and
 * reference materials. courseId comes from the arguments written by create, and falls back to an
 * empty string.
 */
package com.valdevik.kcsz.main.fragment

import android.widget.TextView
import androidx.core.os.bundleOf
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet

@Suppress("DEPRECATION")
/**
 *      desc  : 课程详情
 */
class CourseDetailFragment : BaseFragment() {

    override fun initData() {
        launchNet(
            this,
            api.courseDetailAsync(
                courseId = courseId,
                page = 1
            ),
            object : DialogCallback<VideoDetailBean>() {
                override fun handleResult(result: VideoDetailBean) {
                    // requireView throws IllegalStateException if the result arrives while the
                    // fragment has no view, so this callback needs the view to still exist.
                    requireView().findViewById<TextView>(R.id.tv_kcgjz).text =
                        result.vcourse.courskeywords
                    requireView().findViewById<TextView>(R.id.tv_kcjj).text = result.vcourse.courseintro
                    requireView().findViewById<TextView>(R.id.tv_xxmb).text = result.vcourse.teachingobjectives
                    requireView().findViewById<TextView>(R.id.tv_ckjc).text = result.vcourse.referencematerials
                }

            },
            scope = scope
        )
    }

    /**
     * Declared after initData but lazy, so courseId and api are both resolved on first access
     * inside initData, not at construction.
     */
    private val courseId by lazy {
        arguments?.getString("courseId") ?: ""
    }
    private val api by lazy {
        RetrofitClient.getInstance().create(VideoApi::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_detail
    }

    companion object Factory {
        fun create(courseId: String): CourseDetailFragment {
            val fragment = CourseDetailFragment()
            fragment.arguments = bundleOf(
                "courseId" to courseId
            )
            return fragment
        }
    }


}
