package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.LearningProgressApi
import com.valdevik.kcsz.bean.EventProgressBean
import com.valdevik.kcsz.bean.LearningProgressBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.LearningCaseRecordAdapter

/**
 *  教学案例
 */
class LearningCaseRecordFragment : BaseListFragment() {


    private val api by lazy { RetrofitClient.getInstance().create(LearningProgressApi::class.java) }

    /**
     * Pull-to-refresh and load-more are both off. The whole list comes from one api.list() call
     * with no page argument.
     */
    override fun getOpenRefresh() = false

    override fun getOpenLoading() = false

    override fun loadData(isRefresh: Boolean) {
        launchNet(this, api.list(), object : DialogCallback<LearningProgressBean>() {

            override fun onError(e: RequestException) {
                super.onError(e)
                // On error the status is still set to success, so the status view leaves its
                // loading state. view!! throws if the fragment's view is gone when the callback
                // arrives.
                view!!.findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).status = ViewStatusManager.ViewStatus.success
            }
            override fun handleResult(result: LearningProgressBean) {
                if (isRefresh) {
                    mAdapter.data.clear()
                }
                mAdapter.addData(result.teacher_case.video_case_list)
                view!!.findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).status = ViewStatusManager.ViewStatus.success

                loadFinished(false)
            }
        }, scope)
    }

    override fun setListener() {
        // Any EventProgressBean resets to page 1 and reloads. registerInBus(this) ties the
        // subscription to this fragment.
        Bus.observe<EventProgressBean>()
            .subscribe { _ ->
                currentPage = 1
                initData()
            }
            .registerInBus(this)
    }

    override val mAdapter = LearningCaseRecordAdapter()

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(mContext)
}
