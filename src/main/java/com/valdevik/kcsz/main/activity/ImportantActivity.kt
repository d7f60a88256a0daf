/*
 * Shows a paged list of module entries for one special type, with a dropdown popup on the toolbar
 * title that switches to another type. The caller passes a title and a specialtype through the
 * intent. initViewAfterView sets up the toolbar and popup and starts loading the type list into
 * the popup's grid. Picking a type writes the new code back into the intent extra, resets paging
 * and reloads. Because specialtype is read from the intent on every request, that write is what
 * switches the list that loadData fetches.
 */
package com.valdevik.kcsz.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.entity.SectionEntity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class ImportantActivity : BaseListActivity() {
    companion object {
        /**
         * Packs title and specialtype as string extras; both are read back from the intent by the
         * properties below.
         */
        fun start(context: Context, title: String, specialtype: String) {
            val intent = Intent(context, ImportantActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("specialtype", specialtype)
            context.startActivity(intent)
        }
    }

    private val api: HomeApi by lazy { RetrofitClient.instance.create(HomeApi::class.java) }
    /**
     * Read once, so it only sets the initial toolbar text; later type changes replace the text
     * directly.
     */
    private val title by lazy { intent.getStringExtra("title") }
    /**
     * A getter rather than lazy, so each request sees the value written by the popup's click
     * handler.
     */
    private val specialtype get() = intent.getStringExtra("specialtype")
    private var popup: QMUIPopup? = null
    private val classifyAdapter = ClassifyGridAdapter()
    private val adapter: ModuleListAdapter = ModuleListAdapter()
    override fun getAdapter() = adapter

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * Builds the popup before loading types so classifyAdapter is already attached to the grid
     * when data arrives.
     */
    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(title, true)
        setupPopup()

        loadClassify()

        // Adds a down arrow after the title text so it reads as a dropdown; tapping it anchors the
        // popup to the title.
        toolbarTextView.compoundDrawablePadding = SizeUtils.dp2px(5f)
        toolbarTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.mipmap.ic_arrow_down_white,
            0
        )
        toolbarTextView.setOnClickListener {
            popup?.show(toolbarTextView)
        }

        recyclerView.addDivider(this, 1f)
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    /**
     * Requests the current page for the current specialtype; on failure it reports
     * loadFinished(false).
     */
    override fun loadData(isRefresh: Boolean) {
        launchNet(api.importantAsync(specialtype, currentPage),
            callback = object : DialogCallback<List<ModuleListBean.Data>>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: List<ModuleListBean.Data>) {
                    // On refresh the old rows are dropped before appending, so a type switch does
                    // not mix lists.
                    if (isRefresh) {
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                    }
                    // An empty first page shows the empty view and skips loadFinished. An empty
                    // later page is just appended, and loading is marked finished.
                    if (currentPage == 1 && result.isEmpty()) {
                        viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    } else {
                        adapter.addData(result)
                        loadFinished(true)
                    }
                }
            },
            scope = scope
        )
    }

    private fun loadClassify() {
        launchNet(api.getKeyListAsync(),
            callback = object : DialogCallback<List<ClassifyBean.Data>>() {
                // Builds only header entries, one per returned type, each carrying its name and
                // code for the click handler. The adapter is cleared before adding, so a second
                // load replaces the list.
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    val data = mutableListOf<XSectionBean<ClassifyBean.Data.Children>>()
                    result.forEach {
                        data.add(XSectionBean(true, it.typename, it.typecode))
                    }
                    classifyAdapter.data.clear()
                    classifyAdapter.addData(data)
                }
            },
            scope = scope
        )
    }

    @SuppressLint("WrongConstant")
    private fun setupPopup() {
        val view = View.inflate(activity, R.layout.menu_classify, null)
        popup = QMUIPopups.popup(activity)
            .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
            .animStyle(QMUIPopup.ANIM_AUTO)
            .arrow(false)
            .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(activity, 0))
            .dimAmount(0.2f)
            .view(
                view
            )
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv)
        view.findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            popup?.dismiss()
        }

        // Two columns; the lookup below decides which items take both.
        val manager = GridLayoutManager(activity, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = classifyAdapter.getItemViewType(position)
                // header items (view type -99) span both columns
                return if (type == SectionEntity.HEADER_TYPE) 2 else 1
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = classifyAdapter
        // Only header items trigger a reload; any click closes the popup.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if (classifyAdapter.data[position].isHeader) {
                // The page is reset and the extra is written before loadData, because the request
                // reads both at call time.
                currentPage = 1
                intent.putExtra("specialtype", classifyAdapter.data[position].headerId)
                loadData(true)
                toolbarTextView.text = classifyAdapter.data[position].header
            }
            popup?.dismiss()
        }
    }
}
