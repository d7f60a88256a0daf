/*
 * Lists teaching cases for one first subject as tabbed, swipeable pages. Launcher.start packs the
 * title, the first subject and an optional second subject into the intent, and lazy fields read
 * them back. initView sets the toolbar title and binds the still-empty pager adapter to the tab
 * layout. initData fetches the subject's categories and adds an "all" page plus one
 * CaseListFragment per category, then selects the page for second_subject. A ViewStatusManager
 * shows loading during the request and success after it, whether the request fails or succeeds.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.TeachingCaseBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.fragment.CaseListFragment

/**
 * 教学案例分类列表
 */
class CaseListActivity : BaseActivity() {
    companion object Launcher {
        /**
         * second_subject may be empty, in which case the "all" page is opened instead of a
         * category.
         */
        fun start(context: Context, title: String, first_subject: String, second_subject: String) {
            context.startActivity(Intent(context, CaseListActivity::class.java).apply {
                this.putExtra("first_subject", first_subject)
                this.putExtra("title", title)
                this.putExtra("second_subject", second_subject)
            })
        }
    }

    private val api by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    /**
     * getStringExtra returns null when the extra is absent, so these values may be null if the
     * activity is started without Launcher.start.
     */
    private val first_subject by lazy {
        intent.getStringExtra("first_subject")
    }

    private val title by lazy {
        intent.getStringExtra("title")
    }

    private val second_subject by lazy {
        intent.getStringExtra("second_subject")
    }

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    override fun getContentView(): Int {
        return R.layout.activity_module_list
    }

    override fun hasToolbar(): Boolean = true

    override fun initData() {
        findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.loading)
        // The loading status stays up until one of the callbacks resets it. On error,
        // DialogCallback's own handling runs first, then the status is set to success so the
        // loading view is cleared.
        launchNet(api.getCaseAsync(2, 1, first_subject), object : DialogCallback<TeachingCaseBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.success)
            }

            override fun onSuccess(result: TeachingCaseBean) {
                // Page 0 is always the "all" page, built with an empty type code, so category
                // pages start at index 1.
                mAdapter.addData(CaseListFragment.newInstance(first_subject, ""), "全部")
                // -1 means no category matched, and with the +1 offset below it selects page 0. If
                // several categories share the code, the last match wins.
                var targetIndex = -1
                result.course_list.forEachIndexed { index, courseListBean ->
                    if (!TextUtils.isEmpty(second_subject) && courseListBean.type_code == second_subject) {
                        targetIndex = index
                    }
                    mAdapter.addData(CaseListFragment.newInstance(first_subject, courseListBean.type_code), courseListBean.type_name)
                }
                // The pager is told about the new pages before currentItem is set, so the target
                // index exists. Example: second_subject matching course_list[2] gives targetIndex
                // 2 and selects page 3.
                mAdapter.notifyDataSetChanged()

                findViewById<ViewPager>(R.id.mViewPager).currentItem = targetIndex + 1
                uiThread(100) {
                    findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.success)
                }
            }
        }, scope)
    }

    override fun initView() {
        // The adapter is bound here while still empty and is filled only in onSuccess.
        setToolbar(title, true)
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }
}
