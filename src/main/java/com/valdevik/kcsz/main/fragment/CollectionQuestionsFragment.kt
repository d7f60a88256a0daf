/*
 * Shows the user's collected questions as a paged list, fetched through MineApi into one
 * CollectionQuestionAdapter that the base list class reaches through mAdapter. loadData requests
 * the page at currentPage and appends it, clearing the list first on refresh. Item child clicks
 * either open the question's detail screen, or remove the collection on the server and then drop
 * the row from the list. The loading flag is only stored here, and it stays false until
 * setOpenLoading changes it.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.CollectionQuestionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.activity.QuestionDetailActivity
import com.valdevik.kcsz.main.adapter.CollectionQuestionAdapter

@Suppress("DEPRECATION")
class CollectionQuestionsFragment : BaseListFragment() {


    private var loadingEnabled = false
    /**
     * Built on first use, so no Retrofit service exists until the first request is made.
     */
    private val api by lazy {
        RetrofitClient.getInstance().create(MineApi::class.java)
    }
    private val adapter = CollectionQuestionAdapter()

    override fun getOpenLoading(): Boolean {
        return loadingEnabled
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(mContext = mContext, size = 1f)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            this,
            api.showQCollectAsync(
                page = currentPage
            ),
            object : DialogCallback<List<CollectionQuestionBean.Data>>() {
                override fun handleResult(result: List<CollectionQuestionBean.Data>) {
                    // On refresh the old rows are cleared before the page is added, so the fetched
                    // page replaces the list; other loads append after the existing rows.
                    if (refresh) {
                        mAdapter.data.clear()
                    }
                    mAdapter.addData(result)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                }

                // Errors run the callback's default handling first, then end the load with false
                // and still set the status view to success, the same status a successful load
                // sets.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }
            },
            scope = scope
        )
    }

    override fun setListener() {
        // The row's examid and questioncode open the detail screen, while a delete sends only the
        // questioncode together with the row position.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.rl_show_answer -> {
                    QuestionDetailActivity.start(
                        mContext,
                        id = mAdapter.data[position].examid,
                        questionCode = mAdapter.data[position].questioncode
                    )
                }
                R.id.rl_del -> {
                    cancelCollection(position, mAdapter.data[position].questioncode)
                }
            }
        }
    }

    override fun setOpenLoading(enabled: Boolean) {
        loadingEnabled = enabled
    }

    override val mAdapter: CollectionQuestionAdapter
        get() = adapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }


    private fun cancelCollection(position: Int, questionCode: String) {
        launchNet(
            this,
            api.deleteQCollectAsync(
                questionCode = questionCode
            ),
            object : DialogCallback<String>(dialog = dialog("取消中")) {
                // The row at the captured position is removed only after the server call succeeds,
                // and the whole list is then redrawn.
                override fun handleResult(result: String) {
                    ToastUtils.showShort("取消成功")
                    mAdapter.data.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                }
            },
            scope = scope
        )
    }

}
