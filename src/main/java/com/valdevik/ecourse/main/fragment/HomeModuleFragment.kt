/*
 * Shows a paged list of modules and a category picker held in a popup. initViewAfterView builds
 * the popup and its grid once. loadClassify then fills that grid from the classify endpoint, while
 * loadData fetches pages of modules into the list adapter. Tapping the filter view opens the
 * popup, and choosing a category child starts ModuleListActivity with the section's header title,
 * header id and child id. Both requests go through launchNet on the fragment's scope, and their
 * callbacks reach views through requireView.
 */
package com.valdevik.ecourse.main.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.util.d
import com.qmuiteam.qmui.widget.popup.b_2
import com.qmuiteam.qmui.widget.popup.c
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.HomeApi
import com.valdevik.ecourse.bean.ClassifyBean
import com.valdevik.ecourse.bean.ModuleListBean
import com.valdevik.ecourse.bean.XSectionBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.extension.uiThread
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.activity.ModuleListActivity
import com.valdevik.ecourse.main.adapter.ClassifyGridAdapter
import com.valdevik.ecourse.main.adapter.ModuleListAdapter
import com.valdevik.kcsz.R

class HomeModuleFragment : BaseListFragment() {


    /**
     * Created on first use, so the Retrofit service is not built until the first request.
     */
    private val api by lazy { RetrofitClient.instance.create(HomeApi::class.java) }

    private val moduleListAdapter = ModuleListAdapter()

    override fun getMAdapter(): ModuleListAdapter = moduleListAdapter
    override fun layoutManager() = LinearLayoutManager(activity)

    private val classifyAdapter = ClassifyGridAdapter()

    /**
     * Stays null until initClassify runs, which is why the filter click checks it before using it.
     */
    private var classifyPopup: b_2? = null



    @SuppressLint("WrongConstant")
    private fun initClassify(){
        val view = View.inflate(activity, R.layout.menu_classify, null)
        classifyPopup = c.a(activity).apply {
            f(1)
            a(0)
            b(false)
            e(d.a(activity, 0))
            i(d.a(activity, 0))
            d(d.a(activity, 0))
            a(0.2f)
            b(view)
        }

        val rv = view.findViewById<RecyclerView>(R.id.rv)
        view.findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            classifyPopup?.a()
        }

        // Two spans per row, shared between headers and children by the lookup below.
        val gridLayoutManager = GridLayoutManager(activity, 2)
        //控制 header 是独占一行还是均分
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of view type -99 are headers and take both spans, so each starts its own
                // row; children take one span. For example, a category with three children fills
                // one header row, then a row of two and a row of one.
                return if (classifyAdapter.getItemViewType(position) != -99) {
                    1 //1就是占用一格
                } else {
                    2 //2就是占用2格就是独占一行，即header占用的格数，要与span的数量一样
                }
            }
        }
        rv.layoutManager = gridLayoutManager
        rv.adapter = classifyAdapter

        // Header rows only group children and open nothing; only child rows carry an entity to
        // navigate with.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if ((classifyAdapter.data[position] as XSectionBean).isHeader) return@setOnItemClickListener
            val bean = (classifyAdapter.data[position] as XSectionBean).entity as ClassifyBean.Data.Children
            // The !! rely on showClassify, which gives every child entry its parent's title and
            // id.
            ModuleListActivity.start(mContext, (classifyAdapter.data[position] as XSectionBean).header!!, (classifyAdapter.data[position] as XSectionBean).headerId!!, bean.id)
            // The popup call is delayed 500 ms on the UI thread, so it runs after the activity
            // start has been issued.
            uiThread(500) {
                classifyPopup?.a()
            }
        }
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        mFilte.visibility = View.VISIBLE
        addDivider(recyclerView, mContext, 1f)
        mFilte.setOnClickListener {
            if (classifyPopup != null)
                classifyPopup?.a_4(mFilte)
        }
        // The popup and its grid adapter are set up before the first classify request, so results
        // have an attached adapter to land in.
        initClassify()
        loadClassify()

    }

    /**
     * Pages are requested by currentPage with empty filter arguments; only a first load also
     * reloads the categories.
     */
    override fun loadData(isFirst: Boolean) {
        if (isFirst) {
            loadClassify()
        }
        launchNet(
            api.getModuleList("",
                "",
                "",
                currentPage),
            object : NetCallback<ModuleListBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                        ViewStatusManager.ViewStatus.success)
                }

                override fun onSuccess(result: ModuleListBean) {
                    if (isFirst) {
                        // A first load replaces the list instead of appending to the rows already
                        // shown.
                        mAdapter.data.clear()
                    }
                    // Only an empty first page counts as empty. Page 1 with 0 items shows the
                    // empty status, while page 3 with 0 items keeps success and just ends loading.
                    val empty = currentPage == 1 && result.list.isEmpty()
                    if (empty) {
                        requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                            ViewStatusManager.ViewStatus.empty)
                    }
                    mAdapter.addData(result.list)
                    if (!empty) requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                        ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                }
            },
            scope)
    }

    private fun loadClassify(){
        launchNet(api.getClassifyList(type = 1), object : NetCallback<List<ClassifyBean.Data>>() {
            override fun onSuccess(result: List<ClassifyBean.Data>) {
                showClassify(result)
            }
        }, scope)
    }

    private fun showClassify(datas: List<ClassifyBean.Data>) {
        // Flattens categories into section rows. Category A with children x and y becomes [header
        // A with id 0, x under A with A's id, y under A with A's id].
        val list = mutableListOf<XSectionBean>()

        datas.forEach {
            //添加header
            list.add(XSectionBean(true, it.title, 0))
            it.children.forEach { child ->
                list.add(XSectionBean(child, it.title, it.id))
            }
        }
        // Clearing first keeps repeated classify loads from stacking duplicate sections.
        classifyAdapter.data.clear()
        classifyAdapter.addData(list)
    }

    companion object
}
