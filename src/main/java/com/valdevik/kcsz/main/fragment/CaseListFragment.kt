/*
 * Shows a paged two-column grid of cases for the first and second subject passed in the fragment
 * arguments, with an optional date-range filter and a follow toggle. initViewAfterView wires the
 * click handlers and builds the filter popup. loadData packs the token, account, subjects, date
 * range and page into one JSON string and sends it through launchNet; handleResult then fills the
 * adapter and sets the follow label from result.verify. Tapping a filter tag stores a new
 * dateRange, resets the page to 1 and reloads with refresh. The follow button's own text is the
 * follow state that decides which request a click sends.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TabHost
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.CaseListAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

class CaseListFragment : BaseListFragment() {
    private val api: HomeApi by lazy { RetrofitClient.instance.create(HomeApi::class.java) }
    private val firstSubject: String? by lazy { arguments?.getString("first_subject") }
    private val secondSubject: String? by lazy { arguments?.getString("second_subject") }


    /**
     * Scratch value set in onTagClick; loadData reads dateRange instead.
     */
    private var selectedDate: String = ""
    private var popup: QMUIPopup? = null
    /**
     * Holds "start-end" with spaces removed, or "" for no date filter; for example the option
     * "2019 - 2020年" is stored as "2019-2020".
     */
    private var dateRange = ""
    private val adapter = CaseListAdapter()
    private val popView: View by lazy {
        View.inflate(
            activity,
            R.layout.layout_tag_flow, null
        )
    }

    companion object {
        /**
         * The bundle keys must match the ones the lazy delegates read back for firstSubject and
         * secondSubject.
         */
        fun newInstance(firstSubject: String, secondSubject: String): CaseListFragment =
            CaseListFragment().apply {
                arguments = bundleOf(
                    "first_subject" to firstSubject,
                    "second_subject" to secondSubject
                )
            }
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        mDateFilte.visibility = View.VISIBLE
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        // popup is created by initPopup at the end of this method, so the safe call only skips it
        // if initPopup has not run.
        mTvFilte.setOnClickListener { popup?.show(mTvFilte) }
        mTvFollow.setOnClickListener {
            // A label of "关注" means not followed, so the click follows; the label is set from
            // result.verify in handleResult and after each follow or unfollow request.
            if (mTvFollow.text == "关注") {
                requestFollow()
            } else {
                requestCancelFollow()
            }
        }
        initPopup()
    }

    override fun loadData(refresh: Boolean) {
        // Without a first subject no request is sent at all.
        if (TextUtils.isEmpty(firstSubject)) return

        val selectedRange = dateRange
        var start: String? = ""
        var end: String? = ""

        // An empty dateRange splits to [""], so index 1 throws and is swallowed; start stays ""
        // and end stays "", and neither sdate nor edate is sent.
        try {
            start = selectedRange.split("-")[0]
            end = selectedRange.split("-")[1]
        } catch (e: Exception) {
        }

        val parmaMap = HashMap<String, Any?>()
        parmaMap["token"] = UserPreferences.instance.token
        parmaMap["account"] = UserPreferences.instance.name
        parmaMap["top_type"] = firstSubject.toString()
        parmaMap["second_type"] = secondSubject.toString()

        if (!TextUtils.isEmpty(start)) {
            parmaMap["sdate"] = start
        }
        if (!TextUtils.isEmpty(end)) {
            parmaMap["edate"] = end
        }

        // currentPage comes from BaseListFragment; each page asks for 20 items.
        parmaMap["page"] = currentPage.toString()
        parmaMap["limit"] = "20"

        val gson = Gson()
        // The whole parameter map goes to the API as a single JSON string.
        val json = gson.toJson(parmaMap)



        launchNet(
            this,
            api.getCaseDataAsync(json),
            object : DialogCallback<CaseListBean>() {
                // On failure the load is ended as unsuccessful, but the status is set to success
                // so the current list stays visible instead of an error view.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    mStatusManager.status = ViewStatusManager.ViewStatus.success
                }

                override fun handleResult(result: CaseListBean) {
                    // Only a refresh clears the old items; later pages are appended.
                    if (refresh) {
                        mAdapter.data.clear()
                    }
                    // The follow button appears only when a second subject is set; verify 0 shows
                    // "关注" and any other value shows "已关注".
                    if (!TextUtils.isEmpty(secondSubject)) {
                        mTvFollow.visibility = View.VISIBLE

                        if (result.verify == 0) {
                            mTvFollow.text = "关注"
                        } else {
                            mTvFollow.text = "已关注"
                        }

                    }

                    mAdapter.addData(result.data)
                    mStatusManager.status = ViewStatusManager.ViewStatus.success
                    loadFinished(true)
                    // An empty first page shows the empty view once the load has ended.
                    if (currentPage == 1 && result.data.isEmpty()) {
                        mStatusManager.status = ViewStatusManager.ViewStatus.empty
                    }
                }

            }, scope
        )
    }


    /**
     * Returns "全部" first, then one "start - end年" entry per jxal_datelist item in the stored
     * config; a null config gives an empty list. Tag positions index into this list, so each
     * rebuild must yield the same order.
     */
    private fun buildFilterOptions(): List<String> {
        val dateList: MutableList<String> = ArrayList()

        try {
            if (UserPreferences.instance.config != null) {
                dateList.add("全部")
                val data = UserPreferences.instance.config!!
                for (datelist in data.jxal_datelist) {
                    dateList.add(
                        datelist.start_date + " - " + datelist.end_date + "年"
                    )
                }


            }
        } catch (e: Exception) {

        }
        return dateList
    }


    private fun initPopup() {
        popup = QMUIPopups.popup(activity)
        popup?.let { popup ->
            popup.preferredDirection(1)
            popup.arrowSize(0, 0)
            popup.offsetX(QMUIDisplayHelper.dp2px(mContext, 0))
            popup.dimAmount(0.2f)
            popup.view(popView)
            // Restores the filter label colour and the down arrow whenever the popup closes.
            popup.onDismiss(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    mTvFilte.setTextColor(ContextCompat.getColor(mContext, R.color.text_black))
                    mImgArrow.setImageResource(R.mipmap.arrow_down_gray)
                    popup.dismiss()
                }
            })


            val flowLayout: TagFlowLayout = popView.findViewById(R.id.mFlowLayout)
            // The tags are built once here from the config as it is when the popup is created.
            flowLayout.adapter = object : TagAdapter<String>(buildFilterOptions()) {
                override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    s: String?
                ): View {
                    val tv = LayoutInflater.from(activity)
                        .inflate(R.layout.item_history, flowLayout, false) as TextView
                    tv.text = s
                    return tv
                }
            }

            flowLayout.setOnTagClickListener(object : TabHost.OnTabChangeListener, TagFlowLayout.OnTagClickListener {

                override fun onTabChanged(s: String?) {}

                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    // The list is rebuilt and "年" and spaces are stripped; "2019 - 2020年" becomes
                    // "2019-2020", while "全部" is mapped to "" so no date filter is sent.
                    selectedDate =
                        buildFilterOptions().get(position).replace("年", "").replace(" ", "")

                    if (selectedDate == "全部") {
                        selectedDate = ""
                    } else {
                        mTvFilte.text = buildFilterOptions().get(position)
                    }
                    dateRange = selectedDate
                    // The label always shows the full option text, including "全部".
                    mTvFilte.text = buildFilterOptions().get(position)
                    popup.dismiss()
                    // Going back to page 1 and loading with refresh replaces the grid with the
                    // filtered results.
                    currentPage = 1
                    loadData(true)

                    return false
                }
            })


        }
    }


    /**
     * Hands BaseListFragment the single adapter instance that this fragment owns.
     */
    override val mAdapter: CaseListAdapter
        get() = adapter

    /**
     * The two columns match the span count of 2 given to GridSpacingItemDecoration.
     */
    override fun layoutManager(): GridLayoutManager {
        return GridLayoutManager(activity, 2)
    }


    /**
     * 关注
     */
    private fun requestFollow() {
        // A null secondSubject is sent as ""; on success the label flips to "已关注", so the next
        // click unfollows.
        launchNet(this, api.caseFollowAsync(second_typeename = secondSubject ?: ""), object : DialogCallback<String>(dialog = dialog("关注中")) {
            override fun handleResult(result: String) {
                mTvFollow.text = "已关注"
                ToastUtils.showShort("关注成功")
            }

        }, scope)
    }

    /**
     * 取消关注
     */
    private fun requestCancelFollow() {
        // On success the label goes back to "关注", so the next click follows again.
        launchNet(this, api.caseUnFollowAsync(second_typeename = secondSubject ?: ""), object : DialogCallback<String>(dialog = dialog("取消关注")) {
            override fun handleResult(result: String) {
                mTvFollow.text = "关注"
                ToastUtils.showShort("取消成功")
            }

        }, scope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
