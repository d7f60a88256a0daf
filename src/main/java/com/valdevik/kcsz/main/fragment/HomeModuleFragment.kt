/*
 * Shows a paged list of modules, plus a popup grid of course categories used for filtering. Setup
 * builds the popup and fetches the categories. Each page load calls resourceListAsync with empty
 * filter strings and currentPage, then adds the results to the module adapter, and a refresh also
 * reloads the categories. Categories are flattened into header rows and child rows. Tapping a
 * child row opens ModuleListActivity with the parent's title and id and the child's id, then
 * closes the popup after a delay.
 */
package com.valdevik.kcsz.main.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class HomeModuleFragment : BaseListFragment() {

    /**
     * Lazy, so the service is created on first use.
     */
    private val api: HomeApi by lazy { RetrofitClient.instance.getService(HomeApi::class.java) }


    /**
     * Null until setupClassifyPopup runs, so the safe calls on it do nothing before then.
     */
    private var popup: QMUIPopup? = null
    private val moduleAdapter = ModuleListAdapter()
    private val classifyAdapter = ClassifyGridAdapter()

    override fun initViewAfterView() {
        super.initViewAfterView()

        mFilte.visibility = View.VISIBLE
        recyclerView.addDivider(mContext, 1.0f)

        mFilte.setOnClickListener {
            // The popup is anchored to the filter view.
            popup?.show(mFilte)
        }

        setupClassifyPopup()
        loadClassifies()
    }

    override fun loadData(refresh: Boolean) {
        // A refresh reloads the categories too, so the popup grid is refreshed along with the
        // first page.
        if (refresh) {
            loadClassifies()
        }

        launchNet(
            this,
            api.resourceListAsync("", "", "", currentPage),

            object : DialogCallback<ModuleListBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    // Reports a failed load to the base list.
                    loadFinished(false)
                }

                override fun handleResult(result: ModuleListBean) {

                    // Only a refresh clears the list; later pages are appended after the existing
                    // rows.
                    if (refresh) {
                        mAdapter.data.clear()
                    }

                    mAdapter.addData(result.list)

                    loadFinished(true)
                }
            }, scope
        )
    }

    private fun loadClassifies() {
        launchNet(this, api.getCouresTypeAllAsync(tcourse_type = 1), object : DialogCallback<List<ClassifyBean.Data>>() {
            override fun handleResult(result: List<ClassifyBean.Data>) {

                val sections = mutableListOf<XSectionBean<ClassifyBean.Data.Children>>()
                // For each category, one header row (headerId 0) is added, followed by one row per
                // child carrying the parent's title and id. For example, a category with 3
                // children gives 4 rows. map is used here only for its side effects, and the true
                // it returns is discarded.
                result.map { data ->
                    sections.add(XSectionBean(true, data.title, 0))
                    data.children.map {
                        sections.add(XSectionBean(it, data.title, data.id))
                        true
                    }
                }

                // The grid's whole contents are replaced on each load, so repeated loads do not
                // duplicate rows.
                classifyAdapter.data.clear()
                classifyAdapter.addData(sections)
            }
        }, scope)

    }

    //弹窗
    @SuppressLint("WrongConstant")
    private fun setupClassifyPopup() {
        val view = View.inflate(activity, R.layout.menu_classify, null)
        with(QMUIPopups.popup(activity)) {
            preferredDirection(1)
            animStyle(0)
            arrow(false)

            edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
            offsetX(QMUIDisplayHelper.dp2px(activity, 0))
            offsetYIfTop(QMUIDisplayHelper.dp2px(activity, 0))
            dimAmount(0.2f)
            view(view)
            popup = this
        }

        view.findViewById<RecyclerView>(R.id.rv).also { rv ->
            val imgClose = view.findViewById<ImageView>(ViewIds.img_close)
            imgClose.setOnClickListener {
                popup?.dismiss()
            }

            with(GridLayoutManager(activity, 2)) {
                // header rows span both columns
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Header rows span both columns and child rows take one, so children
                        // appear two per line under their header.
                        return if (classifyAdapter.getItemViewType(position) == SectionEntity.HEADER_TYPE) 2 else 1
                    }
                }
                rv.layoutManager = this
            }

            rv.adapter = classifyAdapter
            classifyAdapter.setOnItemClickListener { _, _, position ->

                val xSectionBean = classifyAdapter.data[position]

                // Taps on header rows are ignored.
                if (xSectionBean.isHeader) {
                    return@setOnItemClickListener
                }

                // Non-header rows are always built with a Children entity in loadClassifies, so
                // this cast matches those rows.
                val children = xSectionBean.entity as ClassifyBean.Data.Children
                val title = xSectionBean.header
                // For a child row, headerId holds the parent category's id, not the child's.
                val id = xSectionBean.headerId


                ModuleListActivity.startWithSecondSubject(mContext, title, id, children.id)

                // The activity is started first, and the popup is closed 500 ms later.
                uiThread(this, 500) {
                    popup?.dismiss()
                }
            }
        }
    }

    /**
     * The base class reads mAdapter, and it always returns the same moduleAdapter instance.
     */
    override val mAdapter: ModuleListAdapter
        get() = moduleAdapter

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)
}
