/*
 * Lists a course's videos page by page from VideoApi and sends the chosen entry on the RxBus.
 * courseId and an optional playCode come from the arguments written by create. After each page is
 * appended, the entry whose videocode equals playCode is selected and sent once; when there is no
 * play code, the page's first entry is sent instead. Taps select a row and send it too, with type
 * set to 1 instead of 0. The load more, refresh and loading flags are only stored here, all false
 * until their setters are called.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.Bus
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.CourseCatalogAdapter

@Suppress("DEPRECATION")
/**
 *      desc  : 课程目录
 */
class CourseCatalogFragment : BaseListFragment() {


    /**
     * Read lazily from the arguments, with an empty string when the key is absent.
     */
    private val courseId by lazy {
        arguments?.getString("courseId") ?: ""
    }
    /**
     * Assigned in initView and cleared after its first match, so later pages do not reselect a
     * video.
     */
    private lateinit var playCode: String
    private val api by lazy {
        RetrofitClient.getInstance().create(VideoApi::class.java)
    }
    private val adapter = CourseCatalogAdapter()


    companion object Factory {
        // playCode may be null, and initView then reads it back as an empty string.
        fun create(courseId: String, playCode: String?): CourseCatalogFragment {
            val fragment = CourseCatalogFragment()
            fragment.arguments = bundleOf(
                "courseId" to courseId,
                "playCode" to playCode
            )
            return fragment
        }
    }

    override fun getOpenloadMore(): Boolean {
        return loadMoreEnabled
    }

    override fun getOpenLoading(): Boolean {
        return loadingEnabled
    }

    override fun getOpenRefresh(): Boolean {
        return refreshEnabled
    }

    override val mAdapter: CourseCatalogAdapter
        get() = adapter


    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun initView() {
        super.initView()
        playCode = arguments?.getString("playCode") ?: ""
        recyclerView.addDivider(mContext = mContext, size = 1f)
    }

    /**
     * The refresh argument is ignored: each call appends the page at currentPage and no shown code
     * clears earlier rows.
     */
    override fun loadData(refresh: Boolean) {
        loadCatalog()
    }

    override fun setListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedPosition(position)
            // The tapped entry gets type 1 before it is sent, which sets user taps apart from the
            // type 0 entries sent by loadCatalog.
            mAdapter.data[position].type = 1
            Bus.send(mAdapter.data[position])
        }
    }

    private var loadMoreEnabled: Boolean = false
    private var refreshEnabled: Boolean = false
    private var loadingEnabled: Boolean = false
    override fun setOpenloadMore(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    override fun setOpenRefresh(enabled: Boolean) {
        refreshEnabled = enabled
    }

    override fun setOpenLoading(enabled: Boolean) {
        loadingEnabled = enabled
    }


    private fun loadCatalog() {
        launchNet(
            this,
            api.courseDetailAsync(
                courseId = courseId,
                page = currentPage
            ),
            object : DialogCallback<VideoDetailBean>(false) {
                override fun handleResult(result: VideoDetailBean) {
                    // An empty page ends the load and returns, and nothing is selected or sent on
                    // the bus.
                    if (result.vlist.isEmpty()) {
                        loadFinished(false)
                        return
                    }
                    mAdapter.addData(result.vlist)
                    if (!TextUtils.isEmpty(playCode)) {
                        // select and play the entry matching the requested play code
                        mAdapter.data.forEachIndexed { index, vlist ->
                            if (playCode == vlist.videocode) {
                                // The search runs over every row in the adapter, including earlier
                                // pages, so a match is scrolled to, highlighted and redrawn before
                                // it is sent.
                                recyclerView.scrollToPosition(index)
                                mAdapter.setSelectedPosition(index)
                                mAdapter.notifyDataSetChanged()
                                mAdapter.data[index].type = 0
                                Bus.send(mAdapter.data[index])
                                // Clearing playCode keeps later pages from matching again, and the
                                // next loaded page then takes the else branch.
                                playCode = ""
                            }
                        }
                    } else {
                        // Without a play code, the first entry of the page just returned is marked
                        // type 0 and sent, whatever row is currently selected.
                        result.vlist[0].type = 0
                        Bus.send(result.vlist[0])
                    }
                    // loadFinished receives false on both the empty path and the filled path.
                    loadFinished(false)
                }


            },
            scope = scope
        )
    }


}
