/*
 * Collects search criteria from the user and opens SearchResultActivity with them. Options are
 * stored as "label-code" strings: the part before the first "-" is shown in the UI, and the part
 * after it is sent as the query value. loadClassifyData runs three requests that fill the category
 * lists for module, case and course searches. One adapter shows whichever list the selected radio
 * button picks. Click handlers and the option sheet callback update shared fields, which
 * submitSearch reads once.
 */
package com.valdevik.kcsz.main.fragment

import android.app.DatePickerDialog
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.TypeBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.SearchResultActivity
import com.valdevik.kcsz.main.adapter.SearchTypeAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_data_retrieval.*
import java.util.ArrayList
import java.util.Calendar

class DataRetrievalFragment : BaseFragment(), View.OnClickListener {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each entry's code after "-" becomes the fields argument, so the text on both sides of the
     * first "-" must stay paired.
     */
    private val moduleSearchTypes =
        arrayListOf("思政元素名称-name", "思政元素关键词-key", "思政元素简介-intro")//模块检索方式选择
    private val caseSearchTypes = arrayListOf(
        "教学案例标题-title", "关键词-key", "作者-author",
        "教学目标-target", "教学内容-content", "教学方法-method"
    )//案例检索方式选择
    private val courseSearchTypes = arrayListOf(
        "名师视频课程名称-name", "课程主讲-lecture", "课程关键词-key",
        "课程简介-intro", "教学目标-target", "参考教材-case"
    )//课程检索方式选择
    private val matchingTypes = arrayListOf("模糊-like", "精确-precise")//检索精度
    /**
     * The numeric suffix is sent as month, e.g. "12个月-12" sends "12"; it is used when timeMode is
     * "0".
     */
    private val timeOptions = arrayListOf("3个月-3", "6个月-6", "12个月-12", "24个月-24", "36个月-36")//最近时间

    /**
     * Takes one of "moduleSearch", "caseSearch" or "courseSearch". It decides which option list
     * tv_search_type opens and is passed as the search type.
     */
    private var searchType: String = "moduleSearch"
    /**
     * The default equals moduleSearchTypes[0], matching the module category that is shown first.
     */
    private var searchTypeLabel: String = "思政元素名称-name"
    private var matchingLabel: String = "模糊-like"
    private var timeRange: String = "36个月-36"
    /**
     * Set only by a span-mode submit with both dates picked, so after switching back to recent
     * mode they keep the values from an earlier submit.
     */
    private var startTime: String = ""
    private var stopTime: String = ""
    /**
     * Sent as dateType. "0" uses timeRange and "1" uses the start and stop dates.
     */
    private var timeMode: String = "0"//0最近  1时间跨度

    private val api: HomeApi by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    /**
     * A single adapter is reused for all three categories, and its contents are swapped rather
     * than the adapter being replaced.
     */
    private val searchTypeAdapter = SearchTypeAdapter()
    private val moduleData = ArrayList<ClassifyBean.Data>()
    private val caseData = ArrayList<ClassifyBean.Data>()
    private val courseData = ArrayList<ClassifyBean.Data>()

    override fun initView() {
        // Checked at start so the checkbox agrees with the default timeMode "0".
        cb_near_time.isChecked = true
        loadClassifyData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_retrieval
    }

    /**
     * Every view registered in setListener lands here and is dispatched by its id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            bt_search.id -> {
                submitSearch()
            }
            // Sheet codes 1, 2 and 5 tell showOptionSheet which list the picked index belongs to.
            tv_search_type.id -> {
                when (searchType) {
                    "caseSearch" -> showOptionSheet(1, "检索类型", caseSearchTypes)
                    "moduleSearch" -> showOptionSheet(2, "检索类型", moduleSearchTypes)
                    "courseSearch" -> showOptionSheet(5, "检索类型", courseSearchTypes)
                }
            }
            tv_search_matching.id -> showOptionSheet(3, "检索精度", matchingTypes)
            tv_near_time.id -> showOptionSheet(4, "最近", timeOptions)
            tv_start_time.id -> showDatePicker(tv_start_time)
            tv_stop_time.id -> showDatePicker(tv_stop_time)
            // The two checkboxes are kept mutually exclusive by hand: clicking either one unchecks
            // the other.
            cb_near_time.id -> {
                timeMode = "0"
                cb_near_time.isChecked = true
                cb_search_time.isChecked = false
            }
            cb_search_time.id -> {
                cb_near_time.isChecked = false
                cb_search_time.isChecked = true
                timeMode = "1"

            }
            // Switching category resets the field to the first entry of that category's list.
            // Matching and time choices are kept.
            rb_module.id -> {
                searchType = "moduleSearch"
                searchTypeLabel = "思政元素名称-name"
                showSelectedLabels()
                replaceAdapterData(moduleData)
            }
            rb_case.id -> {
                searchType = "caseSearch"
                searchTypeLabel = "教学案例标题-title"
                showSelectedLabels()
                replaceAdapterData(caseData)
            }
            rb_course.id -> {
                searchType = "courseSearch"
                searchTypeLabel = "名师视频课程名称-name"
                showSelectedLabels()
                replaceAdapterData(courseData)
            }
        }
    }

    override fun setListener() {
        tv_search_type.setOnClickListener(this)
        tv_search_matching.setOnClickListener(this)
        bt_search.setOnClickListener(this)
        tv_near_time.setOnClickListener(this)
        tv_start_time.setOnClickListener(this)
        tv_stop_time.setOnClickListener(this)
        cb_near_time.setOnClickListener(this)
        cb_search_time.setOnClickListener(this)
        rb_module.setOnClickListener(this)
        rb_case.setOnClickListener(this)
        rb_course.setOnClickListener(this)
    }

    /**
     * Shows the display part of each current choice, e.g. "36个月-36" shows "36个月".
     */
    private fun showSelectedLabels() {
        tv_search_type.text = searchTypeLabel.split("-")[0]
        tv_search_matching.text = matchingLabel.split("-")[0]
        tv_near_time.text = timeRange.split("-")[0]
    }

    /**
     * Only the adapter's own list is cleared, so the stored category lists keep their items for
     * later switches. The items' is_sel flags travel with the objects, so earlier selections
     * reappear.
     */
    private fun replaceAdapterData(list: ArrayList<ClassifyBean.Data>) {
        searchTypeAdapter.data.clear()
        searchTypeAdapter.data.addAll(list)
        searchTypeAdapter.notifyDataSetChanged()
    }

    /**
     * The three requests are independent. Until a list's request has finished, choosing that
     * category shows whatever the list holds at that moment.
     */
    private fun loadClassifyData() {
        launchNet(
            this,
            api.getCouresTypeAllAsync(tcourse_type = 1),
            object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    // The grid is set up inside this callback, so the RecyclerView gets its layout
                    // and adapter only after the module request succeeds.
                    mRecyclerView.setHasFixedSize(true)
                    mRecyclerView.isNestedScrollingEnabled = false
                    mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
                    mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
                    mRecyclerView.adapter = searchTypeAdapter
                    // The result is kept in moduleData so that switching back to the module
                    // category can restore it.
                    moduleData.addAll(result)
                    searchTypeAdapter.addData(moduleData)
                }
            },
            scope
        )

        // Case categories are stored but not displayed until rb_case is chosen.
        launchNet(
            this,
            api.getCouresTypeAllAsync(tcourse_type = 2),
            object : DialogCallback<List<ClassifyBean.Data>>() {
                override fun handleResult(result: List<ClassifyBean.Data>) {
                    caseData.addAll(result)
                }
            },
            scope
        )

        launchNet(
            this,
            api.typeShowAsync(),
            object : DialogCallback<TypeBean>() {
                override fun handleResult(result: TypeBean) {
                    // Course categories are the course types, each name filling every field
                    courseData.addAll(result.course_list.map { ClassifyBean.Data(ArrayList(), it, it, it, it, false, it) })
                }
            },
            scope
        )
    }

    /**
     * Joins the titles of the selected chips with commas, e.g. selected "A" and "C" give "A,C".
     * With nothing selected, an empty string is sent.
     */
    private fun submitSearch() {
        var subjects = ""
        searchTypeAdapter.data.filter { it.is_sel }.map { it.title }.forEachIndexed { index, s ->
            subjects += s
            // The selected list is filtered again on each pass to find its last index, so no comma
            // follows the final title.
            if (index != searchTypeAdapter.data.filter { it.is_sel }.map { it.title }.size - 1) {
                subjects += ","
            }
        }
        // Dates are checked only in span mode. The text "年-月-日" is treated the same as an empty
        // field.
        if (timeMode == "1") {
            val start = tv_start_time.text.toString()
            val stop = tv_stop_time.text.toString()
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(stop) || start == "年-月-日" || stop == "年-月-日") {
                ToastUtils.showShort("请选择时间")
                return
            }
            startTime = start
            stopTime = stop
        }
        //判断键入搜索框是否为空
        etKey.text.toString().access("请输入检索关键字") ?: return
        // Each value is taken from the code part of its option, e.g. "模糊-like" sends "like".
        // Splitting at "-" assumes every option contains one.
        SearchResultActivity.start(
            mContext,
            type = searchType,
            key = etKey.text.toString(),
            fields = searchTypeLabel.split("-")[1],
            courseType = subjects,
            dateType = timeMode,
            month = timeRange.split("-")[1],
            startDate = startTime,
            endDate = stopTime,
            matching = matchingLabel.split("-")[1]
        )

    }

    /**
     * The index i matches the list because items are added in list order. type picks which field
     * receives list[i], and then the labels are redrawn.
     */
    private fun showOptionSheet(type: Int, title: String, list: ArrayList<String>) {
        QMUIBottomSheet.BottomListSheetBuilder(activity)
            .setGravityCenter(true)
            .setTitle(title)
            .setAllowDrag(true)
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    sheet: QMUIBottomSheet?, view: View?, i: Int, tag: String?
                ) {
                    sheet!!.dismiss()
                    when (type) {
                        1 -> searchTypeLabel = caseSearchTypes[i]
                        2 -> searchTypeLabel = moduleSearchTypes[i]
                        3 -> matchingLabel = matchingTypes[i]
                        4 -> timeRange = timeOptions[i]
                        5 -> searchTypeLabel = courseSearchTypes[i]
                    }
                    showSelectedLabels()
                }
            }).apply {
            // Only the display part is listed, so the sheet never shows the codes.
            for (item in list) {
                addItem(item.split("-")[0])
            }
        }.build().show()
    }


    /**
     * 选择时间弹窗
     */
    private fun showDatePicker(view: TextView) {
        // The picker opens on today's date.
        val mycalendar = Calendar.getInstance()
        val mDay = mycalendar[Calendar.DAY_OF_MONTH] //获取当前月份的日期号码
        val mMonth = mycalendar[Calendar.MONTH]
        val mYear = mycalendar[Calendar.YEAR]
        val dialog = DatePickerDialog(
            mContext,
            { _, year, month, dayOfMonth -> view.text = "$year-${month + 1}-$dayOfMonth" },
            mYear,
            mMonth,
            mDay
        )
        dialog.setCancelable(true)
        dialog.show()
    }
}
