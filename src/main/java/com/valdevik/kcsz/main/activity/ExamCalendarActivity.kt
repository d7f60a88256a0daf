/*
 * Shows a single-page list of calendar entries from TestCenterApi: loadData sends one request, and
 * its callback fills ExamCalendarAdapter and moves the ViewStatusManager to success or error.
 */
package com.valdevik.kcsz.main.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.CalendarBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ExamCalendarAdapter

class ExamCalendarActivity : BaseListActivity() {

    /**
     * Load-more is switched off here, and the calendar request takes no paging arguments.
     */
    override fun getOpenloadMore(): Boolean = false

    private val api by lazy { RetrofitClient.instance.create(TestCenterApi::class.java) }



    override fun initViewAfterView() {
        super.initViewAfterView()

        setToolbar("月历", needBack = true)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(api. getCalendarAsync(), object : DialogCallback<List<CalendarBean.Calendar>>(){
            override fun handleResult(result: List<CalendarBean.Calendar>) {
                // On refresh the old rows are cleared first, so a second load replaces the list
                // instead of doubling it; otherwise results are appended.
                if (refresh) {
                    adapter.data.clear()
                }
                adapter.addData(result)
                viewStatusManager.status = ViewStatusManager.ViewStatus.success
            }

            override fun onError(e: RequestException) {
                // The inherited error handling runs first, then the page switches to its error
                // state.
                super.onError(e)
                viewStatusManager.status = ViewStatusManager.ViewStatus.error
            }
        }, scope)
    }

    /**
     * Created with the activity, so getAdapter hands out the same instance that loadData fills.
     */
    private val adapter = ExamCalendarAdapter()
    override fun getAdapter() = adapter
    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    override fun hasToolbar() = true
}
