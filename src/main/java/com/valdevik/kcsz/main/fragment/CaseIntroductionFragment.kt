/*
 * Shows the introduction of one case. newInstance stores the case code in arguments, and initData
 * shows the loading state, requests page 1 of the case detail through VideoApi and fills five text
 * fields from the reply. The API service and the case code are each resolved lazily on first use
 * and then cached, so arguments must be set before initData runs.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils
import android.widget.TextView
import androidx.core.os.bundleOf
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.CaseDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.orIfEmpty

class CaseIntroductionFragment : BaseFragment() {

    companion object {
        fun newInstance(caseCode: String) = CaseIntroductionFragment().apply {
            arguments = bundleOf(
                "case_code" to caseCode,
            )
        }
    }

    /**
     * Created on the first getApi call and reused for the fragment's lifetime.
     */
    private val apiLazy: Lazy<VideoApi> = lazy { RetrofitClient.instance.create(VideoApi::class.java) }

    /**
     * Read from arguments once; a later change to arguments is not seen.
     */
    private val caseCodeLazy: Lazy<String?> = lazy { arguments?.getString("case_code") }

    private fun getApi(): VideoApi {
         return apiLazy.value }

    private fun getCaseCode(): String? {
         return caseCodeLazy.value }

    override fun getLayoutId(): Int {
        return R.layout.fragment_case_info
    }

    override fun initData() {
        // requireView throws if the view is not yet created, so initData must run after the layout
        // is inflated.
        val statusManager = requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager)
        statusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // TextUtils.isEmpty is true for null too, so a missing code returns here with the loading
        // state left showing and no request made; this check is also what makes the !! below hold.
        if (TextUtils.isEmpty(getCaseCode()))
            return
        launchNet(
            this,
            getApi().caseDetailAsync(case_code = getCaseCode()!!, page = 1),
            object : DialogCallback<CaseDetailBean>() {
                override fun handleResult(result: CaseDetailBean) {
                    // The view is looked up again inside the callback; requireView throws if the
                    // view is gone by the time the result arrives.
                    val statusManager = requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager)
                    statusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    val statusManager1 = requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager)
                    statusManager1.setStatus(ViewStatusManager.ViewStatus.success)

                    val tvKcjxmb = requireView().findViewById<TextView>(ViewIds.tv_kcjxmb)
                    // Only the first entry of case is shown, so case must hold at least one entry.
                    // Each field shows "暂无信息" when it is empty.
                    tvKcjxmb.text = result.data.case[0].teacher_object.orIfEmpty("暂无信息")

                    val tvSzyrmb = requireView().findViewById<TextView>(ViewIds.tv_szyrmb)
                    tvSzyrmb.text = result.data.case[0].political_education.orIfEmpty("暂无信息")

                    val tvJxnrsj = requireView().findViewById<TextView>(ViewIds.tv_jxnrsj)
                    tvJxnrsj.text = result.data.case[0].teaching_content.orIfEmpty("暂无信息")

                    val tvJxmssj = requireView().findViewById<TextView>(ViewIds.tv_jxmssj)
                    tvJxmssj.text = result.data.case[0].teaching_design.orIfEmpty("暂无信息")

                    val tvJxkhpj = requireView().findViewById<TextView>(ViewIds.tv_jxkhpj)
                    tvJxkhpj.text = result.data.case[0].teaching_assessment.orIfEmpty("暂无信息")
                }
            },
            scope
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
