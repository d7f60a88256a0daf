/*
 * Shows a paged list of module resources for the two subject keys passed in through newInstance,
 * narrowed by a date range picked from a popup of tags. initViewAfterView shows the date filter
 * and builds the popup, and its tags come from the date list in the user preferences config.
 * Tapping a tag stores the chosen range in dateFilter, resets currentPage to 1 and reloads.
 * loadData sends both subjects, dateFilter and the page to resourceListAsync and merges the result
 * into the adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.ModuleListAdapter

class ModuleListFragment : BaseListFragment() {

    private val api by lazy { RetrofitClient.instance.create(HomeApi::class.java) }
    /**
     * Holds the range worked out from the tapped tag before it is copied into dateFilter.
     */
    private var selectedDateRange: String = ""
    /**
     * Sent with every request; an empty string means no date filter, and that is the state before
     * any tag is tapped.
     */
    private var dateFilter: String = ""
    /**
     * Read once from the arguments set in newInstance; if it is null or empty, loadData returns
     * without a request.
     */
    private val firstSubject by lazy { arguments?.getString("first_subject") }
    private val secondSubject by lazy { arguments?.getString("second_subject") }
    override val mAdapter = ModuleListAdapter()


    private var popup: QMUIPopup? = null

    override fun initViewAfterView() {
        super.initViewAfterView()
        mDateFilte.visibility = View.VISIBLE
        recyclerView.addDivider(mContext, 1f)
        // The listener reads popup only when clicked, so the popup that setupPopup assigns just
        // after this line is the one shown.
        mTvFilte.setOnClickListener {
            popup?.show(mTvFilte)
        }
        setupPopup()
    }

    private fun setupPopup() {
        // popView is lazy, so the popup reuses the same inflated layout for this fragment
        // instance.
        popup = QMUIPopups.popup(activity)
            .preferredDirection(1)
            .arrowSize(0, 0)
            .offsetX(QMUIDisplayHelper.dp2px(mContext, 0))
            .dimAmount(0.2f)
            .view(popView)
        // When the popup closes, the filter label and arrow go back to their idle colour and icon.
        popup!!.onDismiss(PopupWindow.OnDismissListener {
            mTvFilte.setTextColor(ContextCompat.getColor(mContext, R.color.text_black))
            mImgArrow.setImageResource(R.mipmap.arrow_down_gray)
            popup!!.dismiss()
        })
        val flowLayout: TagFlowLayout = popView.findViewById(R.id.mFlowLayout)
        // The tags are fixed when the adapter is built, and each tag is inflated from
        // item_history.
        flowLayout.adapter = object : TagAdapter<String>(buildTags()) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View? {
                val textView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_history, flowLayout, false) as TextView
                textView.text = t
                return textView
            }
        }
        flowLayout.setOnTagClickListener(object : TabHost.OnTabChangeListener, TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The filter value is the tag text without the year suffix and spaces
                selectedDateRange = buildTags()[position].replace("年", "").replace(" ", "")
                // The leading tag that buildTags adds stands for no filter, so it becomes an empty
                // dateFilter. Other tags lose the suffix and spaces, so start 2019 and end 2020
                // give '2019 - 2020年' and then '2019-2020'.
                if ("全部" == selectedDateRange) {
                    selectedDateRange = ""
                } else {
                    mTvFilte.text = buildTags()[position]
                }
                dateFilter = selectedDateRange
                mTvFilte.text = buildTags()[position]
                popup?.dismiss()
                // Going back to page 1 with a refresh restarts paging under the new filter, and
                // handleResult then clears the old rows.
                currentPage = 1
                loadData(true)
                return false
            }

            override fun onTabChanged(tabId: String?) {
            }
        })
    }

    /**
     * Rebuilt from the config on each call, and the tap handler uses the position from the
     * adapter's list. It is empty when the config is null or an exception is thrown, so the popup
     * then has no tags.
     */
    private fun buildTags(): MutableList<String> = ArrayList<String>().apply {
        try {
            if (UserPreferences.instance.config != null) {
                add("全部")
                UserPreferences.instance.config!!.jpkc_datelist.forEach {
                    add("${it.start_date} - ${it.end_date}年")
                }
            }
        } catch (e: Exception) {
        }
    }

    private val popView by lazy { View.inflate(activity, R.layout.layout_tag_flow, null) }

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    override fun loadData(isRefresh: Boolean) {
        if (TextUtils.isEmpty(firstSubject)) return

        launchNet(api.resourceListAsync(firstSubject!!, secondSubject!!, dateFilter, currentPage), object : DialogCallback<ModuleListBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // A failed request ends loading as failed and puts the status view back to
                // success, so it does not stay in its loading state.
                loadFinished(false)
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            override fun handleResult(result: ModuleListBean) {
                // A refresh replaces the rows, and any other load appends the next page.
                if (isRefresh) mAdapter.data.clear()
                mAdapter.addData(result.list)
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                loadFinished(true)
                // An empty first page shows the empty view once the load has ended.
                if (currentPage == 1) {
                    if (result.list.isEmpty()) {
                        mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    }
                }
            }
        }, scope)
    }

    companion object Factory {

        /**
         * Stores both subjects under the keys that the lazy properties read.
         */
        fun newInstance(
            firstSubject: String,
            secondSubject: String
        ): ModuleListFragment {
            val fragment = ModuleListFragment()

            val args = bundleOf(
                    "first_subject" to firstSubject,
                    "second_subject" to secondSubject
            )

            fragment.arguments = args
            return fragment
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
