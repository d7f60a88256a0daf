/*
 * Shows the cases the user follows, one followed category at a time, in a two-column grid.
 * loadTypes fetches the followed categories and fills two parallel lists of names and ids. It then
 * rebuilds the tag popup, selects the first category and loads page 1 through loadData. Tapping a
 * tag switches typeId and reloads from page 1. The follow label unfollows the current category and
 * runs loadTypes again. loadData does nothing until a category load has succeeded.
 */
package com.valdevik.ecourse.main.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TabHost
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.util.d
import com.qmuiteam.qmui.widget.popup.b_2
import com.qmuiteam.qmui.widget.popup.c
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.api.HomeApi
import com.valdevik.ecourse.bean.CaseListBean
import com.valdevik.ecourse.bean.FollowCaseTypeBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.CaseListAdapter
import com.valdevik.ecourse.widget.GridSpacingItemDecoration
import com.valdevik.kcsz.R

class FollowCaseFragment:BaseListFragment() {
    private val api: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    private val adapter = CaseListAdapter()
    /**
     * Empty until the first successful loadTypes, and loadData returns early while it is empty, so
     * no case request goes out before the categories are known.
     */
    private var typeId = ""
    //筛选分类（一级）
    val typeNameList = ArrayList<String>()
    //筛选分类 id （一级）
    val typeIdList = ArrayList<String>()
    private var selectedType:String?=null
    /**
     * Inflated once and reused as the popup body; every showFilterPopup call rebinds a new tag
     * adapter to the same TagFlowLayout inside it.
     */
    private val tagFlowView: View by lazy{View.inflate(activity, R.layout.layout_tag_flow, null)}
    /**
     * Stays null until showFilterPopup runs after a successful category load, so the filter click
     * before then does nothing.
     */
    private var popup: b_2? = null
    private var typeName = ""


    override val mAdapter = adapter
    override fun layoutManager() = GridLayoutManager(activity, 2)

    /**
     * Requests page currentPage of the current category; with refresh the adapter is cleared first
     * so page 1 replaces the list, otherwise results are appended.
     */
    override fun loadData(refresh: Boolean) {
        if (typeId.isEmpty()) return
        launchNet(api.followCaseList(pageNumber = currentPage, typeId = typeId),
            object : NetCallback<CaseListBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                    requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                        ViewStatusManager.ViewStatus.success)
                }
                override fun onSuccess(result: CaseListBean) {
                    if (refresh) mAdapter.data.clear()
                    // The follow label is only made visible after a category's cases arrive, so it
                    // can't unfollow before a category is selected.
                    mTvFollow.visibility = View.VISIBLE
                    mTvFollow.text = "已关注"
                    mAdapter.addData(result.data)
                    requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(
                        ViewStatusManager.ViewStatus.success)
                    loadFinished(true)
                }
            }, scope)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        mTvFilte.text = ""
        mDateFilte.visibility = View.VISIBLE
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2,10,true))
        // Guarded because popup is only assigned inside showFilterPopup.
        mTvFilte.setOnClickListener {
            if (popup!=null) {
                popup!!.a_4(mTvFilte)
            }
        }
        mTvFollow.setOnClickListener{
            cancelFollow()
        }
        //获取所有一级目录
        loadTypes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun cancelFollow() {
        // Unfollows the currently selected typeId; on success the categories are reloaded so the
        // removed one disappears and whichever category is now first becomes selected.
        launchNet(api.cancelFollowCase(typeId = typeId), object : NetCallback<String>(dialog = dialog("取消关注")) {
            override fun onSuccess(result: String) {
                ToastUtils.showShort("取消成功")
                loadTypes()
            }
        }, scope)
    }

    private fun loadTypes() { //加载分类
        launchNet(api.followCaseTypes(), object : NetCallback<MutableList<FollowCaseTypeBean>>(false) {
            override fun onSuccess(result: MutableList<FollowCaseTypeBean>) {
                // Both lists are cleared and filled together so index i in typeNameList always
                // matches index i in typeIdList, which the tag click relies on.
                typeNameList.clear()
                typeIdList.clear()
                result.forEach{
                    typeNameList.add(it.second_typecname)
                    typeIdList.add(it.second_typeename.toString())
                }
                // The popup is rebuilt on each category load so its tags reflect the new name
                // list.
                showFilterPopup()
                // Every category load ends by selecting index 0 and resetting to page 1, e.g.
                // after unfollowing, the new first category is shown with a fresh list.
                mTvFilte.text = typeNameList[0]
                typeId = typeIdList[0]
                currentPage = 1
                loadData(true)
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // Only this exact message switches the status view to the empty state; any other
                // error gets only the base callback's handling.
                if (e.message == "未检索到数据！"){
                    requireView().findViewById<ViewStatusManager>(ViewIds.mViewStatusManager)
                        .setStatus(ViewStatusManager.ViewStatus.empty)
                }
            }
        }, scope)
    }

    private fun showFilterPopup() {
        val builder =
            c.a(activity)
                .f(1)
                .a(0, 0)
                .i(
                    d.a(
                        mContext, 0
                    )
                )
                .a(0.2f)
                .b(tagFlowView )
        // Assigned before the close lambda is set so the lambda's popup!! reference is non-null
        // when it runs.
        popup = builder
        // The lambda passed here restores the filter label colour and the down-arrow icon before
        // calling a on the popup.
        builder.a { // 关闭弹窗
            mTvFilte.setTextColor(
                ContextCompat.getColor(mContext,
                    R.color.text_black
                ))
            mImgArrow.setImageResource(
                R.mipmap.arrow_down_gray
            )
            popup!!.a()
        }
        val flowLayout =
            tagFlowView.findViewById<TagFlowLayout>(R.id.mFlowLayout)
        // The adapter wraps typeNameList itself, and each tag is the item_history layout inflated
        // as a TextView showing the name.
        flowLayout.adapter = object : TagAdapter<String>(typeNameList) {
            override fun getView(parent: FlowLayout, position: Int, s: String ):View {
                val tv: TextView = LayoutInflater.from(
                    activity)
                    .inflate(
                    R.layout.item_history,
                    flowLayout,
                    false
                ) as TextView
                tv.text = s
                return tv
            }
        }
        flowLayout.setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener,
            TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
            }

            override fun onTagClick(
                view: View?,
                position: Int,
                parent: FlowLayout?
            ): Boolean {
                typeName = typeNameList[position]
                // The name "全部" is stored as an empty typeName, but typeId still comes from
                // typeIdList at the same position.
                if (typeName == "全部") typeName = ""
                mTvFilte.text = typeNameList[position]
                selectedType = typeNameList[position]
                typeId = typeIdList[position]
                popup?.a()
                // Resetting to page 1 with refresh makes the newly picked category replace the old
                // list instead of appending to it.
                currentPage = 1
                loadData(true)
                return false
            }
        })
    }




}
