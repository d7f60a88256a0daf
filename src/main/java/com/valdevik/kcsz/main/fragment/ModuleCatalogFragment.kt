/*
 * Shows a course's catalog as a paged list and announces over the Bus event bus which entry should
 * play. newInstance stores the courseId and playCode arguments. Each loadData call fetches the
 * current page from VideoApi and appends it to the adapter. If playCode matches an entry, that
 * entry is scrolled to, selected and sent with type 0. Without a playCode, the first entry of page
 * 1 is sent. A user tap sends the tapped entry with type 1. The loading, refresh and load-more
 * flags start false and only change through the base class's setters.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.eightbitlab.rxbus.Bus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.ModuleCatalogBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ModuleCatalogAdapter

/**
 * 模块目录Fragment
 */
class ModuleCatalogFragment : BaseListFragment() {
    /** 开启刷新功能 */
    private var refreshEnabled = false

    /** 开启触底功能 */
    private var loadMoreEnabled = false

    /** 点播Code */
    private lateinit var playCode: String

    /** 是否加载 */
    private var loadingEnabled = false

    /** 课程ID */
    private val courseId by lazy { arguments?.getString("courseId") ?: "" }

    private val api by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }
    private val adapter = ModuleCatalogAdapter()

    override fun getOpenLoading() = loadingEnabled

    override fun getOpenRefresh() = refreshEnabled

    override fun getOpenloadMore() = loadMoreEnabled

    override fun initView() {
        super.initView()
        // A missing or null argument becomes an empty string, which loadCatalog treats as "no
        // position to resume".
        playCode = arguments?.getString("playCode") ?: ""
        recyclerView.addDivider(mContext, 1f)
    }

    /**
     * The refresh flag is ignored. The page to fetch comes from getCurrentPage, and each result is
     * appended to the list.
     */
    override fun loadData(refresh: Boolean) {
        loadCatalog()
    }

    override fun setListener() {
        // A tap marks the entry type 1, which differs from the type 0 that loadCatalog sets on
        // entries it picks automatically.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedPosition(position)
            mAdapter.data[position].type = 1
            Bus.send(mAdapter.data[position])
        }
    }

    override fun setOpenLoading(isOpen: Boolean) {
        loadingEnabled = isOpen
    }

    override fun setOpenRefresh(isOpen: Boolean) {
        refreshEnabled = isOpen
    }

    override fun setOpenloadMore(isOpen: Boolean) {
        loadMoreEnabled = isOpen
    }

    override val mAdapter: ModuleCatalogAdapter get() {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }


    /**
     * 获取目录列表
     */
    private fun loadCatalog() {
        launchNet(
            api.courseCatalogAsync(module_code = courseId, page = getCurrentPage()),
            object : DialogCallback<ModuleCatalogBean>(false) {
                override fun handleResult(result: ModuleCatalogBean) {
                    //非空判断，当数据结束为空数据时停止执行
                    if (result.list.isEmpty()) return

                    adapter.addData(result.list)
                    // The loop goes on after a match, but clearing playCode stops later pages from
                    // matching again. For example, if playCode matches index 2 on page 1, the list
                    // scrolls to 2, selects it and sends it. When page 2 loads, playCode is empty
                    // and the page number is not 1, so nothing is sent. If playCode matches
                    // nothing, no entry is sent at all.
                    if (!TextUtils.isEmpty(playCode)) {
                        //判断上次播放到那个位置
                        adapter.data.forEachIndexed { index, data ->
                            if (playCode == data.political_elementcode) {
                                recyclerView.scrollToPosition(index)
                                adapter.setSelectedPosition(index)
                                adapter.notifyDataSetChanged()
                                adapter.data[index].type = 0
                                Bus.send(adapter.data[index])
                                playCode = ""
                            }
                        }
                    } else if (getCurrentPage() == 1) {
                        //第一次进入Fragment时播放第一集
                        LogUtils.e("通知VideoActivity")
                        // The first entry is sent only on page 1 and only when no playCode is
                        // pending.
                        result.list[0].type = 0
                        Bus.send(result.list[0])
                    }
                }
            },
            scope
        )
    }

    companion object {
        /**
         * 创建Fragment
         * arguments 数据
         * @param courseId 课程ID
         * @param playCode Code
         */
        fun newInstance(courseId: String, playCode: String?) =
            ModuleCatalogFragment().apply {
                // A null playCode is stored as null, and initView turns it into an empty string.
                arguments = bundleOf(
                        "courseId" to courseId,
                        "playCode" to playCode
                )
            }
    }
}
