/*
 * Lists teaching cases in tabs for one first-level subject. start() packs the title and both
 * subject codes into the intent, and lazy fields read them back. initView attaches a
 * CommonPagerAdapter to the pager and the tab layout. initData then fetches the categories and
 * fills the adapter with an all-cases page followed by one CaseListFragment per category. A
 * ViewStatusManager shows loading until the request finishes.
 */
package com.valdevik.ecourse.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.api.HomeApi
import com.valdevik.ecourse.bean.TeachingCaseBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.ecourse.core.base.CommonPagerAdapter
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.extension.uiThread
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.fragment.CaseListFragment
import com.valdevik.kcsz.R

class CaseListActivity : BaseActivity() {

    companion object Launcher {
        /**
         * second_subject may be empty to open on the 全部 tab; otherwise it is the type_code of the
         * tab to preselect.
         */
        fun start(context: Context, title: String, first_subject: String, second_subject: String) {
            val intent = Intent(context, CaseListActivity::class.java)
            intent.putExtra("first_subject", first_subject)
            intent.putExtra("title", title)
            intent.putExtra("second_subject", second_subject)
            context.startActivity(intent)
        }
    }

    private val api: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    private val first_subject by lazy { intent.getStringExtra("first_subject") }
    private val title by lazy { intent.getStringExtra("title") }
    private val second_subject by lazy { intent.getStringExtra("second_subject") }
    private val mAdapter: CommonPagerAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun getContentView(): Int {
        return R.layout.activity_module_list
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar(title, true)
        findViewById<ViewPager>(ViewIds.mViewPager).adapter = mAdapter
        findViewById<XTabLayout>(ViewIds.xTabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.mViewPager))
    }

    override fun initData() {
        findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.loading)
        // The request passes 2, 1 and the first subject code. Its result comes back through
        // NetCallback and is bound to the activity's scope.
        launchNet(api.getCaseAsync(2, 1, first_subject), object : NetCallback<TeachingCaseBean>() {
            override fun onSuccess(result: TeachingCaseBean) {
                // Stays -1 when second_subject is empty or matches no category, so the pager falls
                // back to position 0.
                var secondIndex = -1
                mAdapter.addData(CaseListFragment.newInstance(first_subject, ""), "全部")
                // If several categories share the code, the last match wins.
                result.course_list.forEachIndexed { index, data ->
                    if (!TextUtils.isEmpty(second_subject) && data.type_code == second_subject) {
                        secondIndex = index
                    }
                    mAdapter.addData(CaseListFragment.newInstance(first_subject, data.type_code), data.type_name)
                }

                // The new pages are announced before currentItem is set, so the pager knows the
                // new page count when the target page is selected.
                mAdapter.notifyDataSetChanged()
                // the first page is "全部", so the matching tab sits one position later
                findViewById<ViewPager>(ViewIds.mViewPager).currentItem = secondIndex + 1
                uiThread(100) {
                    findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.success)
                }

            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // Errors also end in the success status. This removes the loading view and leaves
                // the pager without pages, after super.onError has done the base handling.
                findViewById<ViewStatusManager>(ViewIds.mViewStatusManager).setStatus(ViewStatusManager.ViewStatus.success)
            }
        }, scope)
    }
}
