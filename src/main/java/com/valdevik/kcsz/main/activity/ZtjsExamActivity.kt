/*
 * Shows a paged list of exams for one exam type code, titled from the caller. start() passes the
 * type code and title as extras, and lazy properties read them back. BaseListActivity drives
 * loadData with an isRefresh flag and supplies the current page. Each call requests one page
 * through the Retrofit API on the activity's scope. The callback then fills the shared adapter and
 * reports back to the base class through loadFinished.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.HotExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.TestCenterAdapter

class ZtjsExamActivity : BaseListActivity() {

    companion object {
        fun start(context: Context, typeCode: String, title: String) {
            val intent = Intent(context, ZtjsExamActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    private val adapter = TestCenterAdapter()
    override fun getAdapter() = adapter
    /**
     * Built on first access from the shared Retrofit client, so no service is created until the
     * first load.
     */
    private val api: TestCenterApi by lazy {
        RetrofitClient.getInstance().create(TestCenterApi::class.java)
    }
    private val typeCode by lazy {
        // Passed to the request exactly as read; a missing extra leaves it null.
        intent.getStringExtra("typeCode")
    }
    private val title by lazy {
        intent.getStringExtra("title")
    }

    override fun hasToolbar(): Boolean = true

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(title, true)
        setGrayBackground()
        set12ItemDecoration()
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun loadData(isRefresh: Boolean) {
        launchNet(
            api.getExamListByTypeCodeAsync(
                exam_type_code = typeCode,
                page = getCurrentPage()
            ),
            object : DialogCallback<List<HotExamBean.Data>>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    // Both outcomes set the status to success, so a failed page load leaves the
                    // list showing rather than switching to another status.
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }

                override fun onSuccess(result: List<HotExamBean.Data>) {
                    // A refresh replaces the list and a later page appends to it: ten items on
                    // refresh, then ten more on page two, leaves twenty rows.
                    if (isRefresh) adapter.data.clear()
                    adapter.addData(result)
                    loadFinished(true)
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }
            },
            scope
        )
    }

}
