/*
 * Shows the cases the user follows in a two-column grid, one followed type at a time. When the
 * view is set up, it fetches the followed types. A successful fetch fills the parallel typeNames
 * and typeIds lists, builds the filter popup, selects the first type and loads page one. Tapping a
 * tag in the popup switches typeId and reloads from page one. The follow button unfollows the
 * current type and starts again from the type fetch, and loadData does nothing while typeId is
 * empty.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.bean.FollowCaseTypeBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.adapter.CaseListAdapter
import com.valdevik.kcsz.widget.GridSpacingItemDecoration

/**
 *
 * @Description: 我关注的案宝
 */

class FollowCaseFragment : BaseListFragment() {
    /**
     * Created on first use, so the Retrofit service is built only when a request is first made.
     */
    private val api: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    private var typeId = ""
    private var typeName = ""
    private var selectedTypeName: String? = null
    private val adapter = CaseListAdapter()
    /**
     * typeNames and typeIds are parallel lists: index i in each describes the same type, they are
     * filled together in loadFollowTypes, and the tag click handler reads them by the same index.
     */
    val typeNames = arrayListOf<String>()
    val typeIds = arrayListOf<String>()
    /**
     * Inflated once and reused, so each showFilterPopup call wraps this same view in a new popup.
     */
    private val popView by lazy { View.inflate(activity, R.layout.layout_tag_flow, null) }
    private var filterPopup: QMUIPopup? = null
    override fun initViewAfterView() {
        super.initViewAfterView()
        // Left blank until the type fetch succeeds and writes the first type's name here.
        mTvFilte.text = ""
        mDateFilte.visibility = View.VISIBLE
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 10, true))
        mTvFilte.setOnClickListener {
            // filterPopup stays null until the first successful type fetch, so a tap before then
            // does nothing.
            filterPopup?.show(mTvFilte)
        }
        mTvFollow.setOnClickListener {
            cancelFollow()
        }
        loadFollowTypes()
    }


    override fun loadData(refresh: Boolean) {
        // typeId is empty until a type is chosen, which holds back list requests until
        // loadFollowTypes has succeeded.
        if (TextUtils.isEmpty(typeId)) return
        launchNet(api.getCaseConcernAllAsync(page = currentPage, secondtypeename = typeId), object : DialogCallback<CaseListBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                loadFinished(false)
            }

            override fun onSuccess(result: CaseListBean) {
                // A refresh replaces the rows, while any other page is appended to them.
                if (refresh) {
                    mAdapter.data.clear()
                }
                // The unfollow button appears only after a page has loaded for the current type.
                mTvFollow.visibility = View.VISIBLE
                mTvFollow.text = "已关注"
                mAdapter.addData(result.data)
                loadFinished(true)
            }
        }, scope)
    }


    private fun loadFollowTypes() {
        launchNet(api.getCaseConcernListAsync(), object : DialogCallback<List<FollowCaseTypeBean>>(false) {
            override fun onError(e: RequestException) {
                super.onError(e)
                // Only this exact server message switches the view to the empty state, and any
                // other error leaves the status as it was.
                if (e.message == "未检索到数据！") {
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                }
            }

            override fun onSuccess(result: List<FollowCaseTypeBean>) {
                // Both lists are cleared together so their indices stay aligned when types are
                // fetched again, as after an unfollow.
                typeNames.clear()
                typeIds.clear()
                for (data in result) {
                    typeNames.add(data.second_typecname)
                    typeIds.add(data.second_typeename.toString())
                }
                // Built after the lists are filled, so the tag adapter starts with the current
                // names.
                showFilterPopup()
                // The first type is preselected and its list loaded straight away, from page one.
                mTvFilte.text = typeNames[0]
                typeId = typeIds[0]
                currentPage = 1
                loadData(true)
            }
        }, scope)
    }

    private fun showFilterPopup() {
        // A new popup is built on each call and replaces the earlier one held in filterPopup.
        filterPopup = QMUIPopups.popup(activity)
            .preferredDirection(1)
            .arrowSize(0, 0)
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(mContext, 0))
            .dimAmount(0.2f)
            .view(popView)
        filterPopup!!.onDismiss(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Closing the popup resets the filter label's colour and arrow icon.
                mTvFilte.setTextColor(ContextCompat.getColor(mContext, R.color.text_black))
                mImgArrow.setImageResource(R.mipmap.arrow_down_gray)
                filterPopup!!.dismiss()
            }
        })
        val flowLayout = popView.findViewById<TagFlowLayout>(R.id.mFlowLayout)
        // The adapter holds the typeNames list, so tag i lines up with typeIds[i].
        flowLayout.adapter = object : TagAdapter<String>(typeNames) {
            override fun getView(parent: FlowLayout?, i: Int, s: String?): View? {
                val tv = LayoutInflater.from(activity).inflate(R.layout.item_history, flowLayout, false) as TextView
                tv.text = s
                return tv
            }
        }
        flowLayout.setOnTagClickListener(TagFlowLayout.OnTagClickListener { view: View?, i: Int, parent: FlowLayout? ->
            typeName = typeNames[i]
            // "全部" means no type name filter
            if (typeName == "全部") {
                typeName = ""
            }
            mTvFilte.text = typeNames.get(i)
            selectedTypeName = typeNames.get(i)
            // The tapped index picks the id from the parallel list, so tapping the third tag sends
            // typeIds[2] with the next request.
            typeId = typeIds.get(i)
            filterPopup?.dismiss()
            // Reset to page one so the refresh starts the new type's list from its first page.
            currentPage = 1
            loadData(true)
            false
        })
    }

    /**
     * Always returns the single adapter field, so the base class and this fragment work on the
     * same data.
     */
    override val mAdapter: CaseListAdapter get() {
        return adapter
    }

    override fun layoutManager(): GridLayoutManager {
        // Two columns, the same span count passed to GridSpacingItemDecoration.
        return GridLayoutManager(activity, 2)
    }

    private fun cancelFollow() {
        launchNet(api.caseUnFollowAsync(second_typeename = typeId), object : DialogCallback<String>(dialog = dialog("取消关注")) {
            override fun onSuccess(result: String) {
                ToastUtils.showShort("取消成功")
                // After an unfollow, the types are fetched again, which selects the first
                // remaining type and reloads its first page.
                loadFollowTypes()
            }
        }, scope)
    }
}
