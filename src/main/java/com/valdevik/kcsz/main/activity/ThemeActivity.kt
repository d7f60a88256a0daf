/*
 * Shows a list of videos for the topic passed in the launch intent, with a header image above the
 * rows and a top bar that fades in as the list scrolls. initView sets up the list, the refresh
 * layout and the status view, then starts the first load. onRefresh and onLoadMore change the
 * shared page counter before calling loadData. loadData's callbacks replace or append rows, then
 * call loadFinished to close the refresh layout. start builds the intent whose extras the lazy
 * fields read.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.loadImage
import com.valdevik.kcsz.main.adapter.ThemeAdapter
import com.valdevik.kcsz.widget.RecycerScrollListener
import kotlinx.android.synthetic.main.activity_theme.*
import kotlinx.android.synthetic.main.head_theme.view.*
import kotlin.math.roundToInt

/**
 * 主题
 */
class ThemeActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Created on first use from the shared Retrofit client; every load goes through
     * getVideoListByZAsync.
     */
    private val api: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    /**
     * Read from the launch intent on first access and sent as the topic name of each request.
     */
    private val typeCode by lazy {
        intent.getStringExtra("typeCode")
    }

    private val title by lazy {
        intent.getStringExtra("title")
    }

    private val big_img by lazy {
        intent.getStringExtra("big_img")
    }

    /**
     * start puts no "img" extra, so launches through it read the default 0 and initView builds the
     * header image URL from big_img instead.
     */
    private val img: Int by lazy {
        intent.getIntExtra("img", 0)
    }

    /**
     * Inflated once with no parent; initView sets its image and adds it as the adapter's header
     * view, above the rows.
     */
    private val headView: View by lazy {
        View.inflate(activity, R.layout.head_theme, null)
    }

    val adapter = ThemeAdapter()

    /**
     * Page for the next request: onRefresh resets it to 1 and onLoadMore raises it before loading,
     * so the second load-more asks for page 3.
     */
    private var page = 1


    /**
     * With one span the grid lays the rows out as a single column.
     */
    private val manager: GridLayoutManager by lazy {
        GridLayoutManager(activity, 1)
    }

    private fun loadData(refresh: Boolean) {
        // The page value is read when this call is built, so callers set page before calling
        // loadData; the request runs in the activity's scope.
        launchNet(api.getVideoListByZAsync(topicName = typeCode, page = page), object : DialogCallback<ModuleListBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // A failed request is treated as no more data; load-more stays off until onRefresh
                // calls resetNoMoreData. A failed first page or refresh shows the error view and its
                // retry; a failed next page keeps the rows shown.
                loadFinished(false)
                mViewStatusManager.setStatus(if (refresh) ViewStatusManager.ViewStatus.error else ViewStatusManager.ViewStatus.success)
            }

            override fun handleResult(result: ModuleListBean) {
                // A refresh replaces all rows with the result; a load-more appends it after the
                // existing rows.
                if (refresh) adapter.setList(result.list) else adapter.addData(result.list)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                // An empty page reports that there is no more data.
                loadFinished(result.list.isNotEmpty())
            }
        }, scope)
    }

    /**
     * 加载结束.是否有更多的数据
     */
    private fun loadFinished(moreData: Boolean) {
        // Runs 500 ms later and only when both the status manager and refresh layout are non-null.
        // Without more data the status set by the caller (an error) is kept.
        uiThread(delay = 500) {
            mViewStatusManager?.let {
                mSmartRefreshLayout?.let { smart ->
                    if (moreData) mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // The refresh is finished in both branches; the argument is a delay in
                    // milliseconds.
                    smart.finishRefresh(100)
                    if (!moreData) {
                        smart.finishLoadMoreWithNoMoreData()
                    } else {
                        // With more data only the load-more animation is closed, 200 ms later,
                        // leaving load-more enabled.
                        smart.finishLoadMore(200)
                    }
                }
            }
        }
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity, ll_top)
        // A non-zero resource id from the intent takes precedence over the big_img name.
        if (img != 0) {
            headView.img_big.setImageResource(img)
        } else {
            // Strips ".jpg" before the format adds it back, so "cover.jpg" and "cover" both give a
            // path ending in "/cover.jpg".
            val replace = big_img.replace(".jpg", "")
            val bigImg = String.format("http://www.lesson-media.example/mobile/%s.jpg", replace)
            LogUtils.e("大图：$bigImg")
            headView.img_big.loadImage(bigImg)
        }

        mRecyclerView.setBackgroundColor(Color.parseColor("#FEE4C8"))
        mRecyclerView.layoutManager = manager
        mRecyclerView.adapter = adapter
        adapter.addHeaderView(headView)
        mRecyclerView.addDivider(activity, 1f)
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)
        // Tapping the error view shows loading and reloads as a refresh, so the result replaces
        // the list.
        mViewStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.error, View.OnClickListener {
            mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        })
        //自动触发加载
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // The first load runs as a refresh, so a failure shows the error view with its retry
        // listener.
        loadData(true)

        imgClose.setOnClickListener {
            finish()
        }
        mRecyclerView.addOnScrollListener(
            RecycerScrollListener(
                mRecyclerView,
                SizeUtils.dp2px(48f).toFloat(),
                object : RecycerScrollListener.EventListener {
                    override fun onOffsetChange(percent: Float) {
                        //变化值 0~1f
                        if (percent < 0.9f) {
                            // Below 0.3 the bar stays transparent; from 0.3 to 0.9 alpha follows
                            // the scroll, e.g. 0.5 gives 127.5, rounded to 128.
                            val alpha = if (percent < 0.3f) 0 else (percent * 255).roundToInt()
                            // mutate keeps this alpha change from reaching other views that share
                            // the drawable's state.
                            ll_top.background.mutate().alpha = alpha
                        } else {
                            // From 0.9 on the bar is fully opaque, so alpha jumps from at most 229
                            // to 255.
                            ll_top.background.mutate().alpha = 255
                        }
                    }
                }))
    }

    override fun getContentView(): Int = R.layout.activity_theme

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        loadData(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadData(true)
        // The reset comes after the request starts; because loadFinished waits 500 ms, the
        // no-more-data state from an empty refresh is set after this reset and is not cleared by
        // it.
        mSmartRefreshLayout.resetNoMoreData()
    }

    companion object ThemeLauncher {
        /**
         * The extras are read lazily by the fields above; title is stored but not shown by this
         * activity's code.
         */
        fun start(context: Context, typeCode: String, title: String, big_img: String) {
            val intent = Intent(context, ThemeActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("title", title)
            intent.putExtra("big_img", big_img)
            context.startActivity(intent)
        }
    }
}
