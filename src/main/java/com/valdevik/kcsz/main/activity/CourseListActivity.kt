/*
 * Shows a paged list of courses filtered by one course type, and lets the user switch that type
 * from a popup grid opened by tapping the toolbar title. The start helper packs the title and
 * initial type into the intent, and initViewAfterView reads them back. It then builds the popup
 * and fetches the available types into classifyAdapter. loadData fetches page currentPage for the
 * current courseType into courseListAdapter. Picking a type in the popup resets the page to 1,
 * stores the new type and reloads with refresh, so courseType and currentPage are the state shared
 * between the popup and the list.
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
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.bean.TypeBean
import com.valdevik.kcsz.bean.XSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ClassifyGridAdapter
import com.valdevik.kcsz.main.adapter.CourseListAdapter
import com.valdevik.kcsz.R

class CourseListActivity : BaseListActivity() {

    companion object {
        /**
         * The extra keys must match those read by the title property and in initViewAfterView.
         */
        fun start(context: Context, title: String, course_type: String) {
            context.startActivity(Intent(context, CourseListActivity::class.java).apply {
                putExtra("title", title)
                putExtra("course_type", course_type)
            })
        }
    }

    /**
     * Stays null until setupPopup runs; callers use ?. so a tap before then does nothing.
     */
    private var classifyPopup: QMUIPopup? = null
    private val api by lazy {
        RetrofitClient.getInstance()
            .create(HomeApi::class.java)
    }

    /**
     * Uses !! so starting the activity without a "title" extra throws when setToolbar first reads
     * it.
     */
    private val title by lazy { intent.getStringExtra("title")!! }
    private var courseType = ""

    private val classifyAdapter = ClassifyGridAdapter()

    private val courseListAdapter = CourseListAdapter()

    override fun getAdapter(): CourseListAdapter = courseListAdapter

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(title, true)
        // Falls back to an empty type when the extra is absent; a later popup selection overwrites
        // it.
        this.courseType = intent.getStringExtra("course_type") ?: ""
        setupPopup()
        loadCourseTypes()
        toolbarTextView.apply {

            compoundDrawablePadding = SizeUtils.dp2px(5f)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.mipmap.ic_arrow_down_white,
                0
            )
            setOnClickListener {
                classifyPopup?.show(this)
            }
        }
        addDivider(recyclerView, this@CourseListActivity)
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            api.highCourseAsync(page = currentPage, lecture_type = "", course_type = courseType),
            object :
                DialogCallback<List<CourselistBean>>() {
                override fun handleResult(result: List<CourselistBean>) {
                    // A refresh clears the old rows before the new page is added, so a reloaded
                    // first page does not duplicate items.
                    if (refresh) getAdapter().data.clear()
                    // Only an empty first page shows the empty state, and it skips loadFinished.
                    // For example, page 1 returning [] shows the empty view, while page 3
                    // returning [] adds nothing and calls loadFinished(true).
                    if (currentPage == 1 && result.isEmpty()) {
                        viewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    } else {
                        getAdapter().addData(result)
                        loadFinished(true)
                    }
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    // Runs the base error handling first, then reports the load as failed.
                    loadFinished(false)
                }
            },
            scope
        )
    }

    private fun loadCourseTypes() {
        launchNet(api.typeShowAsync(),
            object :
                DialogCallback<TypeBean>() {
                override fun handleResult(result: TypeBean) {
                    val sectionList = mutableListOf<XSectionBean<ClassifyBean.Data.Children>>()
                    // Each course_list entry becomes one section with the header flag set to true.
                    // Through getSpanSize, each such entry fills a whole row of the grid.
                    result.course_list.forEach {
                        sectionList.add(XSectionBean(true, it, it))
                    }
                    // Clearing first keeps a repeated type fetch from appending a second copy of
                    // the list.
                    classifyAdapter.data.clear()
                    classifyAdapter.addData(sectionList)
                }
            }, scope)

    }

    @SuppressLint("WrongConstant")
    private fun setupPopup() {
        val contentView = View.inflate(activity, R.layout.menu_classify, null)

        QMUIPopups.popup(activity)
            .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
            .animStyle(QMUIPopup.ANIM_AUTO)
            .arrow(false)
            .edgeProtection(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetX(QMUIDisplayHelper.dp2px(activity, 0))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(activity, 0))
            .dimAmount(0.2f)
            .view(contentView)
            .apply {
                // Keeps the built popup so the toolbar click and the close button can show or
                // dismiss it later.
                classifyPopup = this
            }

        val rv = contentView.findViewById<RecyclerView>(R.id.rv)

        contentView.findViewById<ImageView>(ViewIds.img_close).run {
            setOnClickListener {
                classifyPopup?.dismiss()
            }
        }
        rv.layoutManager = GridLayoutManager(activity, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // section headers take the whole row
                override fun getSpanSize(position: Int): Int {
                    // In the 2-column grid, a header returns 2 and fills its row, while any other
                    // item returns 1 and sits two per row.
                    return if (classifyAdapter.getItemViewType(position) != SectionEntity.HEADER_TYPE) 1 else 2
                }
            }
        }
        rv.adapter = classifyAdapter
        // Only header taps change the filter, but every tap dismisses the popup. currentPage is
        // reset before loadData because loadData reads it for the request. The toolbar text is
        // then set to the chosen header so the title names the active type.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            if (classifyAdapter.data[position].isHeader) {
                currentPage = 1
                courseType = classifyAdapter.data[position].header
                loadData(true)
                toolbarTextView.text = classifyAdapter.data[position].header
            }
            classifyPopup?.dismiss()
        }
    }


    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }
}
