/*
 * Shows ZtjsBean items from TestCenterApi's course-type endpoint in a vertical list under an
 * inflated header. BaseListFragment calls initViewAfterView to attach the header and title, then
 * loadData, whose callback fills mAdapter and reports completion through loadFinished.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.ZtjsBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ZtjsAdapter

/**
 * 功能描述：专题竞赛列表
 */
class ZtjsFragment : BaseListFragment() {
  override val mAdapter = ZtjsAdapter()
  override fun initViewAfterView() {
    super.initViewAfterView()
    val headerView = View.inflate(activity, R.layout.head_ztjs, null)
    mAdapter.addHeaderView(headerView)
    setToolbar("专题竞赛", true)
  }
  
  override fun hasToolbar(): Boolean = false
  
  /**
   * Load-more is off, so every request returns the complete list and no paging state is kept.
   */
  override fun getOpenloadMore(): Boolean = false
  
  override fun layoutManager() = LinearLayoutManager(activity)
  
  override fun loadData(refresh: Boolean) {
    // course_type is fixed, so every load asks the same endpoint for the same category.
    launchNet(api.getCourseTypeAsync(course_type = 7), object : DialogCallback<List<ZtjsBean>>() {
      override fun onSuccess(result: List<ZtjsBean>) {
        // A refresh replaces the list with this result; otherwise it is appended after the existing
        // rows, below the header added in initViewAfterView.
        if (refresh) mAdapter.data.clear()
        mAdapter.addData(result)
        loadFinished(false)
      }
    }, scope)
  }
  
  /**
   * The TestCenterApi proxy is created lazily on first use, then kept for the fragment's lifetime.
   */
  private val api by lazy { RetrofitClient.getInstance().create(TestCenterApi::class.java) }
}
