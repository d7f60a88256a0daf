/*
 * Shows teaching cases in a two-column grid, loaded page by page from HomeApi, and offers a
 * category picker in a popup opened from mFilte. initViewAfterView builds the popup and requests
 * the categories, and bindClassify flattens them into header and child rows for classifyAdapter.
 * loadData sends the paging request as one JSON string and either replaces or appends the rows in
 * mAdapter. Tapping a child category opens CaseListActivity with that category and its parent,
 * then closes the popup after a delay.
 */
package com.valdevik.kcsz.main.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.SectionEntity
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.main.activity.CaseListActivity
import com.valdevik.kcsz.main.adapter.CaseListAdapter
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

class HomeCaseFragment : BaseListFragment() {
    private val api by lazy {
        RetrofitClient.instance.create(HomeApi::class.java)
    }
    override val mAdapter = CaseListAdapter()
    private val classifyAdapter = ClassifyGridAdapter()
    /**
     * Stays null until initClassifyPopup runs, so the ?. calls make a tap on mFilte before then do
     * nothing.
     */
    private var popup: QMUIPopup?=null
    override fun initViewAfterView() {
        super.initViewAfterView()
        mFilte.visibility = View.VISIBLE
        mFilte.setOnClickListener {
            popup?.show(mFilte)
        }
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        // classifyAdapter is a field that already exists, so the category rows can be filled
        // whether or not the popup has been shown.
        initClassifyPopup()
        loadClassify()
    }
    override fun loadData(isRefresh: Boolean) {
        // Every request asks for cases from the fixed sdate up to today's date in yyyy-MM-dd form,
        // 20 per page, with page taken from the base class's currentPage.
        val map: MutableMap<String, String> = HashMap()
        map.put("token", UserPreferences.instance.token)
        map.put("account", UserPreferences.instance.name)
        map.put("top_type", "")
        map.put("sdate", "2001-01-01")
        map.put("edate", TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd"))
        map.put("page", currentPage.toString())
        map.put("limit", "20")
        // All values, page and limit included, are sent as strings inside one serialized JSON
        // object.
        val json = Gson().toJson(map)
        launchNet(this,api.getCaseDataAsync(json),object :DialogCallback<CaseListBean>(){
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }
            override fun handleResult(result : CaseListBean) {
                // A refresh drops the old rows first; any other load appends the new page below
                // what is already shown.
                if (isRefresh) mAdapter.data.clear()
                mAdapter.addData(result.data)
                loadFinished(true)
            }
        },scope)
    }
    private fun loadClassify() {
        launchNet(this,api.getCouresTypeAllAsync(tcourse_type = 2),object : DialogCallback<List<ClassifyBean.Data>>(){
            override fun handleResult(result: List<ClassifyBean.Data>) {
                bindClassify(result)
            }
        }, scope)
    }
    private fun bindClassify(result : List<ClassifyBean.Data>) {
        // Each category becomes a header row with id 0, followed by one row per child that carries
        // the parent's title and id; a category with two children yields three rows.
        val list : MutableList<XSectionBean<ClassifyBean.Data.Children>> = arrayListOf()
        result.forEach {
            list.add(XSectionBean(true,it.title,0))
            it.children.forEach { children ->
                list.add(XSectionBean(children, it.title,it.id))
            }
        }
        // Clearing first makes a repeated load replace the categories instead of duplicating them.
        classifyAdapter.data.clear()
        classifyAdapter.addData(list)
    }
    @SuppressLint("WrongConstant")
    private fun initClassifyPopup() {
        val rootView: View = View.inflate(activity,R.layout.menu_classify,null)
        popup = QMUIPopups.popup(activity)
        .preferredDirection(1)
        .animStyle(0)
        .arrow(false)
        .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
        .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
        .offsetYIfTop(QMUIDisplayHelper.dp2px(activity, 0))
        .dimAmount(0.2f)
        .view(rootView)
        val rv = rootView.findViewById<RecyclerView>(R.id.rv)
        rootView.findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            popup?.dismiss()
        }
        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type: Int = classifyAdapter.getItemViewType(position)
                // section headers (view type -99) take both columns
                return if (type == SectionEntity.HEADER_TYPE) 2 else 1
            }
        }
        rv.layoutManager = gridLayoutManager
        // 设置适配器
        rv.adapter = classifyAdapter
        // Taps on header rows are ignored; a child row passes its parent's title and id plus its
        // own id to CaseListActivity, and the popup closes only after the 500 passed to uiThread.
        classifyAdapter.setOnItemClickListener { adapter, view, position ->
            if(classifyAdapter.data[position].isHeader) return@setOnItemClickListener
            val classify = classifyAdapter.data[position].entity as ClassifyBean.Data.Children
            CaseListActivity.start(mContext,classifyAdapter.data[position].header,classifyAdapter.data[position].headerId,classify.id)
            uiThread(500){
                popup?.dismiss()
            }
        }
    }
    /**
     * Two spans for the case list itself, separate from the popup's own grid.
     */
    override fun layoutManager(): GridLayoutManager{
        return GridLayoutManager(activity, 2)
    }
}
