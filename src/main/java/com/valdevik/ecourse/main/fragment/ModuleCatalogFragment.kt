/*
 * Shows a course's module catalog as a paged list and publishes the chosen module on the RxBus.
 * Pages come from VideoApi.getModuleCatalog using the base class's currentPage. With a non-empty
 * playCode, each page is appended and searched for the entry whose political_elementcode matches;
 * onLoadMore requests the next page until a match is found. The match is then scrolled to,
 * selected and sent. Without a playCode, the first item of page 1 is sent automatically. A row
 * click selects that row and sends it.
 */
package com.valdevik.ecourse.main.fragment

import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.eightbitlab.rxbus.Bus
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.api.VideoApi
import com.valdevik.ecourse.bean.ModuleCatalogBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListFragment
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.main.adapter.ModuleCatalogAdapter

/**
 * 模块目录列表
 */
class ModuleCatalogFragment : BaseListFragment() {

    companion object {

        /**
         * A null playCode is stored as-is; initView turns a missing value into an empty string.
         */
        fun newInstance(courseId: String, playCode: String?): ModuleCatalogFragment {
            val fragment = ModuleCatalogFragment()
            fragment.arguments = bundleOf("courseId" to courseId, "playCode" to playCode)
            return fragment
        }
    }

    private val courseId by lazy { arguments?.getString("courseId") ?: "" }
    /**
     * Assigned in initView, which must run before loadModules reads it.
     */
    private lateinit var playCode: String

    private val api by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }

    override val mAdapter = ModuleCatalogAdapter()

    override var openRefresh = false
    override var openLoading = false
    override fun layoutManager() = LinearLayoutManager(context)

    override fun initView() {
        super.initView()
        playCode = arguments?.getString("playCode") ?: ""
        recyclerView.addDivider(mContext, 1f)
    }

    /**
     * isRefresh is ignored; every call loads whatever currentPage is.
     */
    override fun loadData(isRefresh: Boolean) {
        loadModules()
    }

    override fun setListener() {
        // Manual clicks mark the item type 1, while automatic selections below use type 0, so
        // receivers on the bus can tell them apart.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectPosition(position)
            mAdapter.data[position].type = 1
            Bus.send(mAdapter.data[position])
        }
    }

    //加载课程目录
    private fun loadModules() {
        launchNet(
            api.getModuleCatalog(courseId = courseId, page = currentPage),
            object : NetCallback<ModuleCatalogBean>(false) {
                override fun onSuccess(result: ModuleCatalogBean) {
                    if (!TextUtils.isEmpty(playCode)) {//有播放编码时定位到对应条目，未找到则加载下一页
                        // An empty page ends the search without calling loadFinished.
                        if (result.list.isEmpty()) return
                        // Appending to the backing list makes indexes span all loaded pages. With
                        // 10 items per page, for example, the third item of page 2 is index 12.
                        mAdapter.data.addAll(result.list)
                        var isLoadMore = true
                        mAdapter.data.forEachIndexed { index, data ->
                            if (playCode == data.political_elementcode) {
                                isLoadMore = false
                                recyclerView.scrollToPosition(index)
                                mAdapter.selectPosition(index)
                                mAdapter.notifyDataSetChanged()
                                mAdapter.data[index].type = 0
                                Bus.send(mAdapter.data[index])
                                playCode = ""
                            }
                        }
                        // onLoadMore fetches the following page, which re-enters this callback.
                        if (isLoadMore) onLoadMore(smartRefreshView)
                    } else {
                        mAdapter.addData(result.list)
                        // Only a non-empty first page auto-publishes; later pages just append.
                        if (currentPage == 1 && result.list.isNotEmpty()) {
                            LogUtils.e("通知VideoActivity")
                            result.list[0].type = 0
                            Bus.send(result.list[0])
                        }
                    }
                    loadFinished(true)
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    // Failure runs the base error handling first, then reports an unsuccessful
                    // load.
                    loadFinished(false)
                }
            },
            scope
        )
    }
}
