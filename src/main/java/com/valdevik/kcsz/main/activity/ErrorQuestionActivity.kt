/*
 * Pages through the user's wrong-question records and lets each row be saved to collections,
 * deleted or opened to show its answer. The type extra picks the source: "1" loads the test-center
 * list filtered by UserPreferences.typeCode2, and any other value, including the default "2",
 * loads the general list. BaseListActivity drives paging through loadData and currentPage, and
 * each response is reported back through loadFinished. AudioPlayManager is registered when the
 * view is set up and unregistered in onDestroy, so the two calls stay paired for the activity's
 * lifetime.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.valdevik.kcsz.AudioPlayManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.ErrorQuestionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ErrorQuestionAdapter

class ErrorQuestionActivity : BaseListActivity() {
    private val api by lazy {
        RetrofitClient.getInstance().create(MineApi::class.java)
    }
    private val type by lazy {
        intent.getStringExtra("type") ?: "2"
    }
    private val adapter = ErrorQuestionAdapter()

    companion object {
        fun start(context: Context, type: String) {
            val i = Intent(context, ErrorQuestionActivity::class.java)
            i.putExtra("type", type)
            context.startActivity(i)
        }
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addDivider(activity, 12f)
        setToolbar(getString(R.string.wrong_record), true)
        AudioPlayManager.register(this)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(this, if (type == "1") {
            api.getTestCenterErrQuestionListAsync(examTypeCode = UserPreferences.typeCode2
                    , page = currentPage)
        } else {
            api.getErrQuestionListAsync(page = currentPage)
        }, object : DialogCallback<List<ErrorQuestionBean.Data>>() {
            // Reports the failed page to the base list with loadFinished(false), after the default
            // error handling.
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }

            override fun handleResult(result: List<ErrorQuestionBean.Data>) {
                // On a refresh the old rows are dropped so the first page replaces them, while
                // later pages are appended.
                if (refresh) {
                    adapter.data.clear()
                }
                adapter.addData(result)
                loadFinished(true)
            }
        }, scope)
    }

    override fun getAdapter(): ErrorQuestionAdapter = adapter

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in initViewAfterView.
        AudioPlayManager.unregister(this)
        super.onDestroy()
    }

    override fun setListener() {
        // Only these three child views send clicks to the listener below, and each branch reads
        // examid and questioncode from the row at the clicked position.
        adapter.addChildClickViewIds(R.id.rl_collection, R.id.rl_show_answer, R.id.rl_del)
        adapter.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.rl_collection -> collectQuestion(adapter.data[position].examid, adapter.data[position].questioncode)
                R.id.rl_del -> deleteQuestion(position, adapter.data[position].questioncode)
                R.id.rl_show_answer -> QuestionDetailActivity.start(activity, adapter.data[position].examid, adapter.data[position].questioncode)
            }
        })
    }

    private fun collectQuestion(examId: String, questionCode: String) {
        //收藏
        launchNet(this, api.addQCollectAsync(examId = examId, questioncode = questionCode),
                object : DialogCallback<String>(dialog = dialog("收藏中")) {
                    override fun handleResult(result: String) {
                        ToastUtils.showShort("收藏成功")
                    }
                }, scope)
    }

    /**
     * On success the row at the position taken at click time is removed locally and the page is
     * not reloaded from the server.
     */
    private fun deleteQuestion(position: Int, questionCode: String) {
        //删除
        launchNet(this, api.delErrQuestionAsync(questionCode = questionCode),
                object : DialogCallback<String>(dialog = dialog("删除中")) {
                    override fun handleResult(result: String) {
                        ToastUtils.showShort("删除成功")
                        adapter.data.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                }, scope)
    }

    override fun hasToolbar(): Boolean {
        return true
    }
}
