/*
 * Shows a paged list of important module entries from HomeApi, with a filter popup that lists
 * categories. initViewAfterView shows the filter button, builds the popup, then requests the
 * categories. Tapping the filter shows the popup, and tapping a category opens ImportantActivity
 * with that category. BaseListFragment drives paging by calling loadData with currentPage.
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
import com.valdevik.kcsz.main.activity.ImportantActivity
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class HomeImportantFragment : BaseListFragment() {

    /**
     * Null until initClassifyPopup runs, so the safe calls make an earlier filter click or dismiss
     * do nothing.
     */
    private var popup: QMUIPopup? = null
    /**
     * Built on first use, so the Retrofit service is created only when the first request needs it.
     */
    private val api by lazy {
        RetrofitClient.instance.create(HomeApi::class.java)
    }
    /**
     * Filled only by loadClassify and shown in the popup's grid, not in the main list.
     */
    private val classifyAdapter = ClassifyGridAdapter()
    override val mAdapter: ModuleListAdapter = ModuleListAdapter()
    override fun initViewAfterView() {
        super.initViewAfterView()
        mFilte.visibility = View.VISIBLE
        recyclerView.addDivider(mContext, 1f)
        mFilte.setOnClickListener {
            popup?.show(mFilte)
        }
        // The popup is built before the categories are requested, so classifyAdapter is already
        // attached to its RecyclerView when the result arrives.
        initClassifyPopup()
        loadClassify()
    }

    override fun loadData(refresh: Boolean) {
        // Sends an empty first argument and the current page. An error ends the load with
        // loadFinished(false), and a result ends it with loadFinished(true) after the rows are
        // added.
        launchNet(this,api.importantAsync("",currentPage),object :DialogCallback<List<ModuleListBean.Data>>(){
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }
            override fun handleResult(result: List<ModuleListBean.Data>) {
                // A refresh replaces the list; otherwise the page's results are appended
                // after the rows already shown.
                if(refresh)mAdapter.data.clear()
                mAdapter.addData(result)
                loadFinished(true)
            }

        },scope)
    }

    private fun loadClassify(){
        launchNet(this,api.getKeyListAsync(),object : DialogCallback<List<ClassifyBean.Data>>(){
            override fun handleResult(result: List<ClassifyBean.Data>) {
                val list = mutableListOf<XSectionBean<ClassifyBean.Data.Children>>()
                result.forEach {
                    // Only typename and typecode of each category are kept, and no child entries
                    // are added.
                    list.add(XSectionBean(true,it.typename,it.typecode))
                }
                // Clearing first keeps a repeated load from listing the categories twice.
                classifyAdapter.data.clear()
                classifyAdapter.addData(list)
            }
        },scope)
    }

    @SuppressLint("WrongConstant") private fun initClassifyPopup(){
        val view = View.inflate(activity,R.layout.menu_classify,null)
        // Edge protection and both offsets are 0 dp, so the popup is placed right against the
        // filter view it is shown at, with a light 0.2 dim behind it.
        popup = QMUIPopups.popup(activity)
            .preferredDirection(1)
            .animStyle(0)
            .arrow(false)
            .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetYIfTop(QMUIDisplayHelper.dp2px(activity, 0))
            .dimAmount(0.2f)
            .view(view)
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        view.findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            popup?.dismiss()
        }
        //设置2列
        val manager = GridLayoutManager(activity, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // section headers (view type -99) take the whole row
                return if (classifyAdapter.getItemViewType(position) == SectionEntity.HEADER_TYPE)
                    2
                else
                    1
            }
        }
        rv.layoutManager =manager
        rv.adapter = classifyAdapter
        // Only header entries open ImportantActivity, passing their header and headerId. Any
        // tapped item then dismisses the popup 500 ms later.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if (classifyAdapter.data[position].isHeader) {
                ImportantActivity.start(mContext,classifyAdapter.data[position].header, classifyAdapter.data[position].headerId)
            }
            uiThread(500){
                popup?.dismiss()
            }

        }
    }

    /**
     * The main list is a single vertical column, unlike the two-column grid inside the popup.
     */
    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }
}
