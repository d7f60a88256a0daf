/*
 * Shows a paged history list of exam records. It fetches them from one of two endpoints, chosen by
 * the integer "type" extra that start puts in the intent. Each page is appended to historyAdapter,
 * and a refresh clears the adapter first.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.CreatExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.CreatHistoryAdapter

class CreatHistoryActivity : BaseListActivity() {

    companion object {
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, CreatHistoryActivity::class.java).apply {
                putExtra("type", type)
            })
        }
    }

    private val api by lazy {
        RetrofitClient.getInstance()
            .create(TestCenterApi::class.java)
    }

    /**
     * Defaults to 2 when no extra is given, which selects showExamAsync.
     */
    private val type by lazy { intent.getIntExtra("type", 2) }
    private val historyAdapter = CreatHistoryAdapter()
    override fun getAdapter() = historyAdapter

    override fun initViewAfterView() {
        super.initViewAfterView()
        addDivider(recyclerView, this)
        setToolbar("历史记录", true)
    }

    override fun loadData(refresh: Boolean) {
        // Only 2 picks showExamAsync; any other value, such as start(context, 1), picks
        // showRandomExamAsync.
        val ob = if (type == 2) {
            api.showExamAsync(page = currentPage)
        } else {
            api.showRandomExamAsync(page = currentPage)
        }
        launchNet(
            ob,
            object :
                DialogCallback<List<CreatExamBean.Data>>() {
                override fun handleResult(result: List<CreatExamBean.Data>) {
                    if (refresh) getAdapter().data.clear()
                    // An empty page is still appended and reported with loadFinished(true); this
                    // list never switches to an empty status.
                    getAdapter().addData(result)
                    loadFinished(true)
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    // Runs the base error handling first, then reports the load as failed.
                    loadFinished(false)
                }
            },
            scope
        )
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun hasToolbar(): Boolean {
        return true
    }
}
