/*
 * Shows the exam center screen: a list of hot exams fetched from TestCenterApi, under a header of
 * shortcut views that open other activities. initView attaches the adapter and header, and
 * initData fills the adapter from the network. setListener sends all toolbar and header clicks to
 * onClick, which first checks that an exam type is stored. onResume refreshes the toolbar title
 * from the stored exam type text.
 */
package com.valdevik.kcsz.main.fragment

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.TestCenterApi
import com.valdevik.kcsz.bean.HotExamBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.ErrorExamNumActivity
import com.valdevik.kcsz.main.activity.ErrorQuestionActivity
import com.valdevik.kcsz.main.activity.MyExamActivity
import com.valdevik.kcsz.main.activity.RandomExamActivity
import com.valdevik.kcsz.main.activity.SelfTestActivity
import com.valdevik.kcsz.main.activity.TypeListActivity
import com.valdevik.kcsz.main.adapter.TestCenterAdapter
import kotlinx.android.synthetic.main.fragment_test_center.*
import kotlinx.android.synthetic.main.head_test_center.view.*
import org.jetbrains.anko.startActivity

class ExamCenterFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created on first use from the shared Retrofit client and reused for every request this
     * fragment makes.
     */
    private val api by lazy { RetrofitClient.getInstance().create(TestCenterApi::class.java) }
    /**
     * Inflated once with no parent, so the same view instance becomes the adapter header and
     * supplies the child ids compared in onClick.
     */
    private val headView by lazy { View.inflate(context, R.layout.head_test_center, null) }
    private val mAdapter by lazy {
        TestCenterAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_test_center
    }

    override fun initData() {
        // Results are appended with addData rather than replacing the list, so they land after any
        // rows the adapter already holds.
        launchNet(api.hotExamAsync(), object : DialogCallback<List<HotExamBean.Data>>() {
            override fun handleResult(data: List<HotExamBean.Data>) {
                mAdapter.addData(data)
            }
        }, scope = scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(mContext, toolbar)
        mRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@ExamCenterFragment.context)
            adapter = mAdapter
            // Accessing headView here inflates it if setListener has not already done so; both
            // places then work on the same instance.
            mAdapter.addHeaderView(headView)
            mRecyclerView.addDivider(mContext, 1.0f)
        }
    }

    override fun onClick(v: View) {
        // Without a chosen exam type the user has to pick one first
        if (TextUtils.isEmpty(UserPreferences.instance.getTypeCode())) {
            TypeListActivity.start(mContext)
            return
        }
        // Ids are compared against the header's child views and the toolbar title; an id matching
        // none of these branches does nothing.
        when (v.id) {
            toolbar_title.id -> {
                TypeListActivity.start(mContext)
            }
            headView.ll_zclx.id -> {
                requireActivity().startActivity<SelfTestActivity>()
            }

            headView.ll_ctjl.id -> {
                ErrorQuestionActivity.start(mContext, "1")
            }
            headView.ll_ctzj.id -> {
                requireActivity().startActivity<ErrorExamNumActivity>()
            }
            headView.ll_zxlx.id -> {
                requireActivity().startActivity<MyExamActivity>()
            }
            headView.ll_sjzj.id -> {
                requireActivity().startActivity<RandomExamActivity>()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps only the text before the first dash, e.g. "X-Y" shows "X"; text with no dash,
        // including an empty string, is shown whole.
        toolbar_title.text = UserPreferences.instance.getTypeText().split("-")[0]
    }

    override fun setListener() {
        // Every listener is this fragment, so each of these clicks goes through the exam type
        // check at the top of onClick before any branch runs.
        toolbar_title.setOnClickListener(this)
        headView.tv_exam_calendar.setOnClickListener(this)
        headView.ll_zclx.setOnClickListener(this)
        headView.ll_ctjl.setOnClickListener(this)
        headView.ll_ctzj.setOnClickListener(this)
        headView.ll_zxlx.setOnClickListener(this)
        headView.ll_sjzj.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
