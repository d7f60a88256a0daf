/*
 * Shows a paged list of courses for one type code, under a fixed banner header and a toolbar title
 * supplied by the caller. Launcher.start packs the type code and title into the intent, and lazy
 * properties read them back on first use. initViewAfterView sets up the toolbar, the header and
 * the divider. The list base class then drives loadData with its current page, and each page of
 * courses is wrapped into list rows and appended, or replaces the list on refresh.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassicListBean
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ClassicListAdapter
import com.valdevik.kcsz.widget.RatioImageView

class MorePartsHistoryActivity : BaseListActivity() {
    companion object Launcher {
        /**
         * The extra keys used here must match the ones read by typeCode and title below, or those
         * properties come back null.
         */
        fun start(context: Context, typeCode: String, title: String) {
            val intent = Intent(context, MorePartsHistoryActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    private val api: HomeApi by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    private val headView: View by lazy {
        View.inflate(activity, R.layout.head_theme, null)
    }
    /**
     * This value is nullable; when the extra is absent, initViewAfterView returns before adding
     * the divider and the header.
     */
    private val typeCode by lazy {
        intent.getStringExtra("typeCode")
    }
    private val title: String? by lazy {
        intent.getStringExtra("title")
    }
    private val mAdapter = ClassicListAdapter()

    override fun getAdapter(): ClassicListAdapter {
        return mAdapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Falls back to the more_courses string when no title extra was passed.
        setToolbar(title ?: getString(R.string.more_courses), true)
        headView.findViewById<RatioImageView>(ViewIds.img_big).setImageResource(R.mipmap.ic_more_dsjy)
        headView.findViewById<RatioImageView>(ViewIds.img_big).setDimensionRatio(690, 260)
        typeCode ?: return
        recyclerView.addDivider(activity, 1f)
        getAdapter().addHeaderView(headView)
    }

    override fun loadData(refresh: Boolean) {
        // Requests the page given by currentPage for this type code, and passes scope to launchNet
        // together with the callback.
        launchNet(api.getDsCourseByTypeAsync(typecode = typeCode, page = currentPage), object : DialogCallback<List<CourselistBean>>() {
            override fun handleResult(result: List<CourselistBean>) {
                // A refresh clears the existing rows first, so the new first page replaces the old
                // list instead of being appended after it.
                if (refresh) {
                    getAdapter().data.clear()
                }
                result.forEachIndexed { _, bean ->
                    val classicListBean = ClassicListBean(99, courselistBean = bean)
                    getAdapter().addData(classicListBean)
                }
                loadFinished(true)
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // On failure the inherited error handling runs first, then loadFinished gets
                // false, matching the true it gets after a page of rows is added.
                loadFinished(false)
            }
        }, scope)
    }
}
