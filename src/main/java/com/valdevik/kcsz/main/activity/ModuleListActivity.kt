/*
 * Shows the course modules of one first-level subject as tabs over a ViewPager. Launcher puts the
 * subject code, the title and an optional second-subject code into the intent, and lazy properties
 * read them back. initView attaches the adapter and links the tab layout. initData shows a loading
 * state, fetches the second-level subjects, adds a "全部" tab and then one ModuleListFragment tab
 * per subject, and selects the tab that matches secondSubject. The status is set to success on
 * error as well as on success, so the loading view is cleared either way.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.FirstSubjectBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.main.fragment.ModuleListFragment

import kotlinx.android.synthetic.main.activity_module_list.*

/**
 * 课程列表
 */
class ModuleListActivity : BaseActivity() {

    private val api by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }

    // getStringExtra gives null when the extra is missing, and the later !! calls then throw; both
    // Launcher methods always set it.
    private val firstSubject by lazy { intent.getStringExtra("first_subject") }

    private val moduleTitle by lazy { intent.getStringExtra("title") }

    // Null when started through start(), so no tab matches and the pager opens on "全部".
    private val secondSubject by lazy { intent.getStringExtra("second_subject") }

    private val adapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.activity_module_list;
    }

    override fun initView() {
        // Requires the "title" extra; without it the !! throws before the pager is set up.
        setToolbar(moduleTitle!!, true)
        mViewPager.adapter = adapter
        xTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initData() {
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        launchNet(api.resTreeSecAsync(firstSubject!!), object : DialogCallback<FirstSubjectBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // Switches to success instead of leaving the loading state on screen after a
                // failed request.
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            override fun handleResult(result: FirstSubjectBean) {
                adapter.addData(ModuleListFragment.newInstance(firstSubject!!, ""), "全部")
                // Stays -1 when nothing matches; if several subjects share the code, the last
                // index wins.
                var selectPosition = -1
                result.list.forEachIndexed { index, secondSubjectBean ->
                    if (!TextUtils.isEmpty(secondSubject)
                            && secondSubjectBean.typecode == secondSubject ) {
                        selectPosition = index
                    }
                    // Each subject's typecode goes to its fragment as the second-level filter, and
                    // its typename becomes the tab label.
                    adapter.addData(ModuleListFragment.newInstance(firstSubject!!, secondSubjectBean.typecode), secondSubjectBean.typename)
                }
                adapter.notifyDataSetChanged()
                // the first tab is "全部", so the matching subject's tab is one further
                mViewPager.currentItem = ++selectPosition
                // The status switch waits on uiThread(100) and is not applied as soon as the tabs
                // are added.
                uiThread(100) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }
            }

        }, scope)

    }

    companion object Launcher {

        fun start(context: Context, firstSubject: String, title: String) {
            val intent = Intent(context, ModuleListActivity::class.java)
            intent.putExtra("first_subject", firstSubject)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        /**
         * The argument order puts title before firstSubject, which differs from start().
         */
        fun startWithSecondSubject(context: Context, title: String, firstSubject: String, secondSubject: String) {
            val intent = Intent(context, ModuleListActivity::class.java)
            intent.putExtra("first_subject", firstSubject)
            intent.putExtra("title", title)
            intent.putExtra("second_subject", secondSubject)
            context.startActivity(intent)
        }
    }

}
