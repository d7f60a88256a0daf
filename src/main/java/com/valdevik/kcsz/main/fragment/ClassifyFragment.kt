/*
 * Builds a two-pane category screen: a left list of five section titles picks which content list
 * fills the right pane, and a banner image above it changes with the selection. initData starts
 * five independent network requests on scope, each filling its own adapter when it returns, in no
 * fixed order. The first two requests build sectioned grids of header and child entries, and the
 * other three feed single-column lists. initView binds the left list and sends child taps in the
 * two grids to list screens. The right RecyclerView shares one grid layout manager, which
 * onDestroyView detaches.
 */
package com.valdevik.kcsz.main.fragment

import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.SectionEntity
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.TypeBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.CaseListActivity
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.ClassifyLeftAdapter
import com.valdevik.kcsz.main.adapter.ClassifySingleAdapter
import com.valdevik.kcsz.widget.RatioImageView

class ClassifyFragment : BaseFragment()  {
    private val apiLazy = lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    private val titles = arrayListOf("思政元素", "教学案例", "重点专题", "教材索引", "名师讲堂")
    private val bannerList = arrayListOf(R.mipmap.banner_szys, R.mipmap.banner_jxal, R.mipmap.banner_zdzt, R.mipmap.banner_jcsy, R.mipmap.banner_msjt)
    /**
     * Created on first use by setupGrid and kept for the fragment's life, so both grid adapters
     * reuse this one manager.
     */
    private val gridManagerLazy = lazy {  GridLayoutManager(activity, 2) }

    /**
     * Each content adapter holds its data independently of which one the right pane currently
     * shows, so switching tabs rebinds an adapter without refetching.
     */
    private val leftAdapter = ClassifyLeftAdapter()
    private val moduleAdapter = ClassifyGridAdapter()
    private val caseAdapter = ClassifyGridAdapter()
    private val importantAdapter = ClassifySingleAdapter()
    private val textbookAdapter = ClassifySingleAdapter()
    private val teacherAdapter = ClassifySingleAdapter()


    private fun getApi(): HomeApi { return apiLazy.value }
    private fun getGridManager(): GridLayoutManager { return gridManagerLazy.value }
    override fun getLayoutId(): Int {
        return R.layout.fragment_classify
    }

    override fun initData() {
        // Only this result calls setupGrid on arrival, so the first section is what the right pane
        // shows once its data comes in.
        launchNet(getApi().getCouresTypeAllAsync(tcourse_type = 1),object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    val list = ArrayList<XSectionBean<ClassifyBean.Data.Children>>()
                    for (parent in result) {
                        // A header entry carries the parent title with id 0, and each child entry
                        // carries the parent title and the parent id. Click handlers read these
                        // back as header and headerId. For parents A (children a1, a2) and B (b1)
                        // the list is A, a1, a2, B, b1.
                        list.add(XSectionBean(true, parent.title, 0))
                        for (data in parent.children) {
                            list.add(XSectionBean(data, parent.title, parent.id))
                        }
                    }
                    moduleAdapter.addData(list)
                    moduleAdapter.setHeaderBold(true)
                    setupGrid(moduleAdapter)
                }
            }, scope)

        launchNet(getApi().getCouresTypeAllAsync(tcourse_type = 2),object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    val list = ArrayList<XSectionBean<ClassifyBean.Data.Children>>()
                    for (parent in result) {
                        list.add(XSectionBean(true, parent.title, 0))
                        for (data in parent.children) {
                            list.add(XSectionBean(data, parent.title, parent.id))
                        }
                    }

                    // Fills the case grid only; it stays off screen until the second left entry is
                    // tapped.
                    caseAdapter.setHeaderBold(true)
                    caseAdapter.addData(list)
                }
            }, scope)

        launchNet(getApi().getKeyListAsync(),object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    importantAdapter.setCategory("important")
                    importantAdapter.addData(result)
                }
            }, scope)


        launchNet(getApi().getCouresTypeAllAsync(tcourse_type = 5), object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    // Copies each title into typename so these rows carry the same text in both
                    // fields.
                    for (data in result) {
                        data.typename = data.title
                    }
                    textbookAdapter.setCategory("textbook")
                    textbookAdapter.addData(result)
                }
            }, scope)

        launchNet(getApi().typeShowAsync(), object : DialogCallback<TypeBean>() {
            override fun handleResult(result: TypeBean) {
                val list = ArrayList<ClassifyBean.Data>()
                for (name in result.course_list) {
                    val children = ArrayList<ClassifyBean.Data.Children>()
                    // Each course name fills every string field of a new entry, with an empty
                    // children list and false for the flag.
                    list.add(ClassifyBean.Data(children, name, name, name, name, false, name))
                }
                teacherAdapter.setCategory("teacher")
                teacherAdapter.addData(list)
            }
        }, scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(mContext, requireView().findViewById<LinearLayout>(ViewIds.ll_top))

        // The left list's position order lines up with bannerList and with the when branches
        // below, so positions 0 to 4 pick the banner and adapter at the same index.
        leftAdapter.addData(titles)
        requireView().findViewById<RecyclerView>(ViewIds.mLeftRv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.mLeftRv).adapter = leftAdapter
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            leftAdapter.setSelectedPosition(position)
            // Each branch swaps the banner first and then rebinds the right pane; any other
            // position changes only the selection highlight.
            when (position) {
                0 -> {
                    requireView().findViewById<RatioImageView>(ViewIds.img).setImageResource(bannerList[0])
                    setupGrid(moduleAdapter)
                }
                1 -> {
                    requireView().findViewById<RatioImageView>(ViewIds.img).setImageResource(bannerList[1])
                    setupGrid(caseAdapter)
                }
                2 -> {
                    requireView().findViewById<RatioImageView>(ViewIds.img).setImageResource(bannerList[2])
                    setupSingle(importantAdapter)
                }
                3 -> {
                    requireView().findViewById<RatioImageView>(ViewIds.img).setImageResource(bannerList[3])
                    setupSingle(textbookAdapter)
                }
                4 -> {
                    requireView().findViewById<RatioImageView>(ViewIds.img).setImageResource(bannerList[4])
                    setupSingle(teacherAdapter)
                }
                else -> {}
            }
        }

        moduleAdapter.setOnItemClickListener { _, _, position ->
            if (moduleAdapter.data[position].isHeader) return@setOnItemClickListener
            val data = moduleAdapter.data[position].entity as ClassifyBean.Data.Children
            // Passes the section title, the section id and the tapped child's id.
            ModuleListActivity.startWithSecondSubject(mContext,
                moduleAdapter.data[position].header,
                moduleAdapter.data[position].headerId, data.id)
        }

        caseAdapter.setOnItemClickListener { _, _, position ->
            if (caseAdapter.data[position].isHeader) return@setOnItemClickListener
            val data = caseAdapter.data[position].entity as ClassifyBean.Data.Children
            // Same pattern as the module grid, but opens the case list screen instead.
            CaseListActivity.Launcher.start(mContext,
                caseAdapter.data[position].header,
                caseAdapter.data[position].headerId, data.id)
        }

    }
    /**
     * Replaces the span lookup on every call, so the shared manager always measures against the
     * adapter being bound now.
     */
    private fun setupGrid(adapter: ClassifyGridAdapter){
        // Section headers (view type -99) span both columns
        getGridManager().spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With entries A, a1, a2, B, b1 this returns spans 2, 1, 1, 2, 1, so each header takes
            // a full row and the children sit two per row under it.
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) != SectionEntity.HEADER_TYPE) 1 else 2
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.mRightRv).layoutManager = getGridManager()
        requireView().findViewById<RecyclerView>(ViewIds.mRightRv).adapter = adapter
    }

    private fun setupSingle(adapter: ClassifySingleAdapter){
        // A new linear manager is made on each call, and it replaces the shared grid manager on
        // the right pane until a grid tab is chosen again.
        requireView().findViewById<RecyclerView>(ViewIds.mRightRv).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.mRightRv).adapter = adapter
    }



    override fun onDestroyView() {
        // frees the shared grid manager for the list of a later view
        requireView().findViewById<RecyclerView>(ViewIds.mRightRv).layoutManager = null
        // The layout manager is detached while the view still exists, because requireView is only
        // usable before the superclass tears the view down.
        super.onDestroyView()
    }
}
