/*
 * Shows ThemeBean items, fetched from HomeApi's key list, in a single-column grid beneath a
 * toolbar and an inflated image header. BaseListFragment drives the flow: initViewAfterView sets
 * up the header and spacing, then loadData requests the list and fills mAdapter.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ThemeBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ThemeLearningAdapter

class ThemeLearningFragment : BaseListFragment() {
  
  override val mAdapter = ThemeLearningAdapter()
  
  override fun initViewAfterView() {
    super.initViewAfterView()
    setToolbar("专题学习")
    setLeftLogo()
    val headerView = View.inflate(mContext, R.layout.head_home_theme_img, null)
    mAdapter.addHeaderView(headerView)
    
    // The decoration is given one span, matching the single column that layoutManager returns.
    recyclerView.addItemDecoration(com.valdevik.kcsz.widget.GridSpacingItemDecoration2(1, 10, true));
  }
  
  override fun hasToolbar(): Boolean = true
  
  override fun loadData(refresh: Boolean) {
    launchNet(api.getKeyListsAsync(), object : DialogCallback<List<ThemeBean>>() {
      override fun onSuccess(result: List<ThemeBean>) {
        // When refresh is true the new result replaces the current list; otherwise it is appended to the
        // rows already shown.
        if (refresh) mAdapter.data.clear()
        mAdapter.addData(result)
        loadFinished(false)
      }
    }, scope)
  }
  
  /**
   * With load-more off, each loadData call requests the whole list again rather than a next page.
   */
  override fun getOpenloadMore(): Boolean = false
  
  override fun layoutManager() = GridLayoutManager(activity, 1)
  
  /**
   * The HomeApi proxy is built lazily, on the first loadData call, and is then reused for later
   * refreshes.
   */
  private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

}
