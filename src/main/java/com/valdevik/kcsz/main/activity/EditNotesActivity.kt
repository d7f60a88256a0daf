/*
 * Lets the user add a learning note or edit an existing one, depending on the type extra that
 * start puts in the launching Intent. initView sets the title and button text, and in edit mode it
 * also fills both fields from the extras. The confirm button checks both fields, then calls the
 * add or update endpoint through launchNet while a loading dialog is shown. After an update
 * succeeds, an EventNotesBean carrying the id and new text is sent on Bus, and then the screen
 * closes.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.bean.EventNotesBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_edit_notes.*

class EditNotesActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.instance.create(MineApi::class.java) }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity, root)

        // Any type other than 1 counts as an edit, including the 2 documented on start.
        if (type == 1) {
            tv_title.text = getString(R.string.add_learning_notes)
            btConfirm.text = getString(R.string.add_learning_notes)

        } else {
            tv_title.text = getString(R.string.change_learning_notes)
            btConfirm.text = getString(R.string.change_learning_notes)
            etTitle.setText(title)
            etContent.setText(body)
        }
    }

    override fun setListener() {
        iv_back.setOnClickListener { finish() }

        // If access yields null for either field, the handler returns early, so no request is
        // sent.
        btConfirm.setOnClickListener {
            // 标题
            etTitle.text.toString().access("请输入标题") ?: return@setOnClickListener
            // 内容
            etContent.text.toString().access("请输入内容") ?: return@setOnClickListener

            if (type == 1) {
                addNotes()
            } else {
                updateNotes()
            }
        }
    }

    override fun getContentView(): Int = R.layout.activity_edit_notes

    private fun addNotes() {
        // The title and body are read from the fields when the request is built.
        val call = api.addNotesAsync(
            title = etTitle.text.toString(),
            body = etContent.text.toString()
        )
        launchNet(call, object :DialogCallback<String>(dialog = dialog(getString(R.string.dialog_loading))) {
            override fun handleResult(result: String) {
                ToastUtils.showShort("添加成功")
                finish()
            }
        })
    }

    private fun updateNotes() {
        val call = api.updeteNotesAsync(
            notesId = notesId,
            title = etTitle.text.toString(),
            body = etContent.text.toString()
        )
        launchNet(call, object: DialogCallback<String>(dialog = dialog(getString(R.string.dialog_reset_loading))) {
            override fun handleResult(result: String) {
                ToastUtils.showShort(getString(R.string.change_success))
                // The event is built from the field text after the server reports success.
                val bean = EventNotesBean(notesId, etTitle.text.toString(), etContent.text.toString())
                Bus.send(bean)
                finish()
            }
        })
    }

    // These values are read lazily from the Intent. Type defaults to 1, so a launch without that
    // extra opens in add mode.
    private val type by lazy { intent.getIntExtra("type", 1) }
    // notesId has no fallback, so it is null when the extra is absent. Title and body fall back to
    // empty strings.
    private val notesId by lazy { intent.getStringExtra("notesId") }
    private val title by lazy { intent.getStringExtra("title") ?:"" }
    private val body by lazy { intent.getStringExtra("body")?:"" }

    companion object Launcher {
        /**
         * @param type 1代表添加笔记，2代表修改笔记
         * */
        fun start(context: Context, type: Int, notesId: String, title: String?, body: String?) {
            // All four values are stored as extras. A null title or body is read back as an empty
            // string.
            val intent = Intent(context, EditNotesActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("notesId", notesId)
            intent.putExtra("title", title)
            intent.putExtra("body", body)
            context.startActivity(intent)
        }

    }
}
