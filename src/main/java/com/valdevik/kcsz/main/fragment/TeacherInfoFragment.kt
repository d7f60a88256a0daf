/*
 * Fills the lecturer profile part of the lecturer detail screen with six text fields from one
 * request. newInstance stores the speaker code, and initData sends the same JSON-encoded parameter
 * map that the course list uses, always for page 1 with limit 20. Only the lectureone part of the
 * response is read. The status manager shows loading during the request and then switches to
 * success or error. On success, each field is written to its TextView from the
 * fragment_teacher_info layout.
 */
package com.valdevik.kcsz.main.fragment

import androidx.core.os.bundleOf

import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.TeacherDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.orIfEmpty
import kotlinx.android.synthetic.main.fragment_teacher_info.*

/**
 * 讲师详情页面讲师信息
 */
class TeacherInfoFragment : BaseFragment() {
    companion object {
        fun newInstance(speakerCode: String) = TeacherInfoFragment().apply {
            arguments = bundleOf("speakerCode" to speakerCode)
        }
    }

    private val api by lazy { RetrofitClient.instance.create<HomeApi>(HomeApi::class.java) }

    // Nullable, so a missing argument becomes an empty speaker_code in the request.
    private val speakerCode by lazy { arguments?.getString("speakerCode") }

    override fun getLayoutId(): Int = R.layout.fragment_teacher_info

    override fun initData() {
        // The loading status is set before the request. handleResult switches it to success,
        // onError to error.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        val map = HashMap<String, String>()
        map["token"] = UserPreferences.instance.token
        map["account"] = UserPreferences.instance.name
        // Page and limit are fixed here, and the course list in the same response is not read by
        // this fragment.
        map["page"] = "1"
        map["limit"] = "20"
        map["istopunvise"] = UserPreferences.instance.ipType
        map["speaker_code"] = speakerCode ?: ""
        val data = Gson().toJson(map)
        launchNet(
            api.teacherDetailAsync(data),
            object : DialogCallback<TeacherDetailBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
                }

                override fun handleResult(result: TeacherDetailBean) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // All six fields pass through orIfEmpty with the same placeholder string, so
                    // every row shares one fallback text.
                    tv_grjj.text = result.lectureone.speaker_introdufirst.orIfEmpty("暂无信息")
                    tv_zwzc.text = result.lectureone.position_title.orIfEmpty("暂无信息")
                    tv_yzly.text = result.lectureone.research_areas.orIfEmpty("暂无信息")
                    tv_yzcg.text = result.lectureone.research_results.orIfEmpty("暂无信息")
                    tv_zcxm.text = result.lectureone.host_project.orIfEmpty("暂无信息")
                    tv_hjqk.text = result.lectureone.awards.orIfEmpty("暂无信息")
                }
            },
            scope
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
