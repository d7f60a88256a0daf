/*
 * Shows a paged list of textbooks and a filter popup listing course classifications.
 * initViewAfterView reveals the filter button, builds the popup, then fetches classifications.
 * loadData, driven by the BaseListFragment paging, fetches one textbook page per call into
 * mAdapter. The popup's grid is backed by classifyAdapter, which loadClassify fills, and tapping a
 * classification opens TextbookActivity with its title and id.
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
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.main.activity.TextbookActivity
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.TextbookAdapter

/**
 * 课程教材
 * */
class HomeTextbookFragment : BaseListFragment() {


    /**
     * Created on first use, so the Retrofit service is built only when the first request runs.
     */
    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    private var popup: QMUIPopup? = null

    override fun initViewAfterView() {
        super.initViewAfterView()
        mFilte.visibility = View.VISIBLE
        recyclerView.addDivider(mContext,1f)
        // popup is null until initClassifyPopup runs, and the safe call makes a tap before then do
        // nothing.
        mFilte.setOnClickListener {
            popup?.show(mFilte)
        }
        // The popup must exist before classifications arrive; loadClassify only fills
        // classifyAdapter, which the popup's grid already uses.
        initClassifyPopup()
        loadClassify()
    }

    override fun loadData(isRefresh: Boolean) {
        // Requests the page held in currentPage; a refresh clears the old rows only after the new
        // page arrives, so a failed refresh keeps the current list.
        launchNet(this, api.getTextbookListAsync("", page = currentPage), object : DialogCallback<List<TextbookBean>>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }

            override fun handleResult(result: List<TextbookBean>) {
                if (isRefresh) {
                    mAdapter.data.clear()
                }
                mAdapter.addData(result)
                loadFinished(true)
            }

        }, scope)
    }

    private fun loadClassify() {
        // Every classification becomes a header entry carrying only its title and id, with no
        // children added, so each grid row holds one item spanning both columns.
        launchNet(this, api.getCouresTypeAllAsync(tcourse_type = 5), object : DialogCallback<List<ClassifyBean.Data>>() {
            override fun handleResult(result: List<ClassifyBean.Data>) {
                val list = ArrayList<XSectionBean<ClassifyBean.Data.Children>>()
                for (data in result) {
                    list.add(XSectionBean(true, data.title, data.id))
                }
                // Clearing first means a repeat call replaces the list rather than duplicating it.
                classifyAdapter.data.clear()
                classifyAdapter.addData(list)
            }
        }, scope)
    }

    private val classifyAdapter = ClassifyGridAdapter()
    @SuppressLint("WrongConstant")
    private fun initClassifyPopup() {
        val view = View.inflate(activity, R.layout.menu_classify, null)
        popup = QMUIPopups.popup(activity)
            .preferredDirection(1)
            .animStyle(0)
            .arrow(false)
            .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetYIfTop(QMUIDisplayHelper.dp2px(activity, 0))
            .dimAmount(0.2f)
            .view(view)

        val popupRecycler = view.findViewById<RecyclerView>(R.id.rv)
        val imgClose = view.findViewById<ImageView>(ViewIds.img_close)
        imgClose.setOnClickListener { popup?.dismiss() }
        val manager = GridLayoutManager(activity, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // section headers (view type -99) span both columns
            override fun getSpanSize(position: Int): Int = if (classifyAdapter.getItemViewType(position) == SectionEntity.HEADER_TYPE) 2 else 1
        }
        popupRecycler.layoutManager = manager
        popupRecycler.adapter = classifyAdapter
        // Only header entries open TextbookActivity, and the popup is dismissed on every tap,
        // scheduled through uiThread with 500 rather than closed at once.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if (classifyAdapter.data[position].isHeader) {
                val header = classifyAdapter.data[position].header
                val id = classifyAdapter.data[position].headerId
                TextbookActivity.start(mContext, header, id)
            }
            uiThread(500) { popup?.dismiss() }
        }

    }

    override val mAdapter = TextbookAdapter()

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    companion object
}
