/*
 * Shows the video browse records in the first tab of the learning progress pager. loadData
 * requests the same LearningProgressBean as the parent and shows its data.video_record_list,
 * replacing or appending rows by the refresh flag. The parent posts EventProgressBean on
 * pull-to-refresh, and this fragment reloads on each one.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.LearningProgressApi
import com.valdevik.kcsz.bean.EventProgressBean
import com.valdevik.kcsz.bean.LearningProgressBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.LearningVideoRecordAdapter

/**
 * Describe：学生视频浏览记录
 */
class LearningVideoRecordFragment : BaseListFragment() {
    private val api:LearningProgressApi by lazy{RetrofitClient.instance.create(LearningProgressApi::class.java)}

    override fun getOpenRefresh() = false
    override fun getOpenLoading() = false
    override val mAdapter = LearningVideoRecordAdapter()

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

    /**
     * refresh true clears the current rows before adding, so a reload replaces the list instead
     * of appending duplicates. False appends.
     */
    override fun loadData(refresh: Boolean) {
        launchNet(this, api.learningProgressAsync(), object :DialogCallback<LearningProgressBean>(){
            override fun handleResult(result: LearningProgressBean) {
                if (refresh){
                    mAdapter.data.clear()
                }
                mAdapter.addData(result.data.video_record_list)
                // Found by id in this fragment's own view. It is set to success even when the
                // returned list is empty.
                view!!.findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.success)
                loadFinished(false)//关闭刷新
            }


        }, scope)
    }

    override fun setListener() {
        // Each event resets currentPage to 1 and reloads with refresh true, so the rows are
        // replaced. registerInBus records the subscription in the bus against this fragment.
        Bus.bus.ofType(EventProgressBean::class.java).subscribe {
            currentPage = 1
            loadData(true)
        }.registerInBus(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
