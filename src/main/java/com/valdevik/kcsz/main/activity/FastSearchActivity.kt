/*
 * Runs a tabbed search screen where each submitted query is sent on the Bus as an EventSearchBean,
 * which the three FastSearchResultFragment pages in the ViewPager receive. A query can come from
 * the text field's search button, the keyboard's search key or a tapped history tag, and every one
 * of these paths goes through submitSearch. Past queries are stored as a JSON string array in
 * UserPreferences.history. The lazily parsed history list holds the same entries, backs the
 * TagFlowLayout, and is reset together with the stored value by clearHistory.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.eightbitlab.rxbus.Bus
import com.google.gson.Gson
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.FastSearchResultFragment

class FastSearchActivity : BaseActivity() {

    companion object {
        /**
         * No extras are passed, so the screen always opens with an empty query.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FastSearchActivity::class.java))
        }
    }

    private val pagerAdapter by lazy {
        CommonPagerAdapter(
            supportFragmentManager
        )
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity, findViewById<LinearLayout>(R.id.layout_search))
        findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 2 // all three pages hear each search
        // Pages are added in tab order with their titles. notifyDataSetChanged runs after the last
        // addData, so the adapter reports all three pages before setupWithViewPager reads them.
        pagerAdapter.addData(
            FastSearchResultFragment.newInstance(
                "moduleSearch",
                "",
                "name"
            ), "思政元素"
        ).addData(
            FastSearchResultFragment.newInstance(
                "caseSearch",
                "",
                "title"
            ),
            "教学案例"
        ).addData(
            FastSearchResultFragment.newInstance(
                "courseSearch",
                "",
                "name"
            ),
            "名师视频"
        ) .notifyDataSetChanged()
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
        setupHistoryView()
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.img_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_search).setOnClickListener { submitSearch() }
        findViewById<ImageView>(R.id.img_clear).setOnClickListener { clearHistory() }
        findViewById<EditText>(com.valdevik.kcsz.R.id.etSearch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is consumed here; returning false for any
                // other action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch()
                    KeyboardUtils.hideSoftInput(this@FastSearchActivity)
                    return true
                }
                return false
            }
        })

    }

    private fun clearHistory() {
        // Both the stored JSON and the in-memory list are cleared, because the lazy list is parsed
        // only once and would otherwise keep the old entries.
        UserPreferences.history = ""
        history.clear()
        // The tag adapter was built over this list, and it is told to redraw once the list is
        // emptied.
        findViewById<TagFlowLayout>(R.id.mFlowLayout).adapter.notifyDataChanged()
        gone(findViewById<View>(com.valdevik.kcsz.R.id.layout_history))
    }

    override fun getContentView(): Int = R.layout.activity_search
    // 获取历史记录
    private val history by lazy {
        (Gson().fromJson(UserPreferences.history, ArrayList<String>().javaClass)
            ?: ArrayList())
    }

    /**
     * 设置搜索历史,采用标签式流布局
     */
    private fun setupHistoryView() {
        // With no saved queries the history block is hidden, but the tag adapter below is still
        // installed.
        if (history.isEmpty()) {
            gone(findViewById<View>(com.valdevik.kcsz.R.id.layout_history))
        }
        val inflater = LayoutInflater.from(activity)
        findViewById<TagFlowLayout>(R.id.mFlowLayout).adapter =
            object : TagAdapter<String?>(history) {
                override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    s: String?
                ): View? {
                    val tv = inflater.inflate(
                        R.layout.item_history,
                        findViewById<TagFlowLayout>(R.id.mFlowLayout),
                        false
                    ) as TextView
                    tv.text = s
                    return tv
                }
            }
        // A tap copies that entry into the search field and runs submitSearch, so it acts the same
        // as typing the entry and searching.
        findViewById<TagFlowLayout>(R.id.mFlowLayout).setOnTagClickListener { view, position, parent ->
            findViewById<EditText>(R.id.etSearch)
                .setText(history[position])
            submitSearch()
            false
        }
    }

    /**
     * 搜索
     */
    private fun submitSearch() {

        // The query is trimmed, so "  abc " is both sent and saved as "abc".
        val q =
            findViewById<EditText>(R.id.etSearch).text.toString().trim()
        // The event goes out even when the query is empty, so the result pages are also told about
        // a blank search.
        Bus.send(
            com.valdevik.kcsz.bean.EventSearchBean(q)
        )
        // Only non-empty queries are saved. Each one is appended, repeats included, and the whole
        // list is written back as JSON.
        if (q.isNotEmpty()) UserPreferences.history = Gson().toJson(history.apply { add(q) })

    }
}
