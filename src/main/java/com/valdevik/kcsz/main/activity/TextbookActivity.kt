/*
 * Lists textbook entries page by page for a textbook_type carried in the launching Intent, with a
 * popup grid of categories opened from the toolbar title. The start method puts the title and type
 * into the Intent. initViewAfterView then sets up the toolbar, builds the popup and fetches the
 * categories. loadData requests the current page for whatever type the Intent holds at that
 * moment, and picking a category header rewrites that type and reloads from page 1.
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
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.TextbookAdapter

///////////////////////////////////////////////////////////////////////////
// 讲义列表
///////////////////////////////////////////////////////////////////////////
class TextbookActivity : BaseListActivity() {

    companion object {
        fun start(context: Context, title: String, textbook_type: String) {
            context.startActivity(Intent(context, TextbookActivity::class.java).apply {
                putExtra("title", title)
                putExtra("textbook_type", textbook_type)
            })
        }
    }

    private var popup: QMUIPopup? = null

    private val api: HomeApi by lazy { RetrofitClient.instance.create(HomeApi::class.java) }

    /**
     * The title is read once, lazily, and later category picks change the toolbar text directly
     * rather than this value.
     */
    private val title by lazy { intent.getStringExtra("title") }

    /**
     * This is a getter, not a lazy value, so it re-reads the Intent on every call. That is what
     * lets the header id stored by the popup click take effect on the next loadData.
     */
    private val textbook_type get() = intent.getStringExtra("textbook_type")

    private val classifyAdapter = ClassifyGridAdapter()

    override fun hasToolbar(): Boolean = true

    private val adapter = TextbookAdapter()
    override fun getAdapter() = adapter

    override fun initViewAfterView() {
        super.initViewAfterView()

        setToolbar(title, true)
        initPopup()
        loadClassify()

        toolbarTextView.apply {
            compoundDrawablePadding = SizeUtils.dp2px(5f)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down_white, 0)
            // The popup is already built by initPopup earlier in initViewAfterView, so the null
            // check only matters if that call were moved or removed.
            setOnClickListener { popup?.show(toolbarTextView) }
        }

        recyclerView.addDivider(this, 1f)
    }

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    override fun loadData(refresh: Boolean) {
        launchNet(api.getTextbookListAsync(textbook_type = textbook_type, page = currentPage), object : DialogCallback<List<TextbookBean>>() {
            override fun onError(e: RequestException) {
                super.onError(e)

                loadFinished(false)
            }

            override fun handleResult(result: List<TextbookBean>) {
                // On refresh the old rows are dropped before the new page is added, so switching
                // category does not append the new type's rows under the old ones.
                if (refresh) {
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }

                // An empty first page sets the empty status and skips loadFinished. An empty later
                // page adds nothing and still reports success.
                if (currentPage == 1 && result.isEmpty()) {
                    viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                } else {
                    adapter.addData(result)

                    loadFinished(true)
                }
            }
        }, scope)
    }

    private fun loadClassify() {
        launchNet(api.getCouresTypeAllAsync(tcourse_type = 5), object : DialogCallback<List<ClassifyBean.Data>>() {
            override fun handleResult(result: List<ClassifyBean.Data>) {
                val list = ArrayList<XSectionBean<ClassifyBean.Data.Children>>()
                // Each category becomes a header entry that carries its title and id, and no child
                // entries are added, so the grid holds headers only.
                result.forEach { list += XSectionBean(true, it.title, it.id) }

                with(classifyAdapter) {
                    data.clear()
                    addData(list)
                }
            }
        }, scope)
    }

    @SuppressLint("WrongConstant")
    private fun initPopup() {
        val contentView = View.inflate(activity, R.layout.menu_classify, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv)

        popup = QMUIPopups.popup(activity)
                .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                .animStyle(QMUIPopup.ANIM_AUTO)
                .arrow(false)
                .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
                .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
                .offsetYIfBottom(QMUIDisplayHelper.dp2px(activity, 0))
                .dimAmount(0.2f)
                .view(contentView)

        // The close icon inside the content view only dismisses the popup and leaves the current
        // type unchanged.
        contentView.findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            popup?.dismiss()
        }

        // The grid has two columns, and with the lookup below each header fills a whole row.
        with(GridLayoutManager(activity, 2)) {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // section header items (-99) span both columns
                    return if (classifyAdapter.getItemViewType(position) == SectionEntity.HEADER_TYPE) 2 else 1
                }
            }

            recyclerView.layoutManager = this
        }

        recyclerView.adapter = classifyAdapter
        // Only header entries change the type: the page resets to 1, the header id goes into the
        // Intent for textbook_type to read, and the list reloads with refresh. Any click, header
        // or not, dismisses the popup.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if (classifyAdapter.data[position].isHeader) {
                currentPage = 1
                intent.putExtra("textbook_type", classifyAdapter.data[position].headerId)
                loadData(true)

                toolbarTextView.text = classifyAdapter.data[position].header
            }

            popup?.dismiss()
        }
    }
}
