/*
 * Lists the user's learning notes page by page from a remote API, opens a detail screen on tap,
 * and deletes a note after a confirmation dialog on long press. The base list class drives paging:
 * it calls loadData with a refresh flag, and this class fills the adapter and sets the view status
 * from each result. Taps, long presses and a bus subscription are wired in setListener. The bus
 * subscription patches the title and body of entries already loaded when an edited note event
 * arrives.
 */
package com.valdevik.kcsz.main.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.EventNotesBean
import com.valdevik.kcsz.bean.LearningNotesBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.LearningNotesAdapter

/**
 * 学习笔记
 */
class NotesActivity : BaseListActivity() {
    /**
     * The API client is built on first use, not when the activity is created.
     */
    private val api by lazy { RetrofitClient.getInstance().create(MineApi::class.java) }

    /**
     * The adapter's data list is the only copy of loaded notes, and clicks, deletes and bus
     * updates all index into it.
     */
    private val adapter = LearningNotesAdapter()
    override fun getAdapter() = adapter

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(getString(R.string.learning_notes), true)
        recyclerView.addDivider(activity, 1F)
    }

    override fun loadData(refresh: Boolean) {
        // The page number comes from the base class's currentPage, so the base class must have
        // advanced or reset it before calling this.
        val req = api.learningNotesAsync(page = currentPage)
        launchNet(req, object : DialogCallback<List<LearningNotesBean.Data>>() {
            override fun handleResult(result: List<LearningNotesBean.Data>) {
                if (refresh) {
                    // Refresh drops every loaded item before the new page is added, so a
                    // pull-to-refresh never duplicates rows.
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
                // An empty first page shows the empty view and returns before the list is shown.
                if (currentPage == 1 && result.isEmpty()) {
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    return
                }
                // A later page with no items skips the empty view and is still appended, which
                // adds nothing; loadFinished then gets false.
                adapter.addData(result)
                viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                // The flag passed is whether this page returned any items; an empty first page
                // never reaches this call.
                loadFinished(result.isNotEmpty())
            }

            override fun onError(e: RequestException) {
                // The parent handler runs first, then the list switches to its error view.
                super.onError(e)
                viewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }, scope)
    }

    override fun setListener() {
        super.setListener()
        adapter.setOnItemLongClickListener { adapter, view, position ->
            showDeleteDialog(position)
            // Returning true marks the long press as handled.
            true
        }

        adapter.setOnItemClickListener { _, _, position ->
            NotesDetailActivity.start(
                context = this,
                title = adapter.data[position].title,
                time = adapter.data[position].publicDate.split(".")[0],
                body = adapter.data[position].body
            )
        }

        Bus.observe<EventNotesBean>()
            .subscribe {
                LogUtils.e("答题卡点击的位置:${it.title}")
                // Every loaded entry whose notesid matches gets the new title and body. When
                // nothing matches, the list is still redrawn.
                adapter.data.forEach { data ->
                    if (data.notesid == it.notesId) {
                        data.title = it.title
                        data.body = it.body
                    }
                }
                adapter.notifyDataSetChanged()
            }
            .registerInBus(this)
    }

    override fun hasToolbar() = true
    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    /**
     * 显示删除对话框
     */
    private fun showDeleteDialog(position: Int) {
        val builder = QMUIDialog.MessageDialogBuilder(activity)
        builder.setTitle("温馨提示")
        builder.setMessage("确定要删除吗？")
        builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
        // The delete action is styled as a negative action. It uses the position captured when the
        // dialog opened.
        builder.addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                deleteNoteAt(position)
                dialog.dismiss()
            }
        })
        builder.create(R.style.QMUI_Dialog).show()
    }

    /**
     * 删除笔记
     */
    private fun deleteNoteAt(position: Int) {
        // The note id is read at request time from the captured position, and the same position is
        // removed when the request succeeds.
        val req = api.deleteNotesAsync(notesId = adapter.data[position].notesid)
        launchNet(req, object : DialogCallback<String>(dialog = dialog("删除中")) {
            override fun handleResult(result: String) {
                ToastUtils.showShort("删除成功")
                adapter.remove(position)
            }
        }, scope)
    }
}
