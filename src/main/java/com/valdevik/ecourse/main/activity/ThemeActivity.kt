/*
 * Lists the modules of one theme type in a paged list under a header image. start passes the type
 * code, toolbar title and image path as extras, which are read lazily. initViewAfterView sets up
 * the header, toolbar, divider, background and adapter. loadData fetches page currentPage for that
 * type code and appends the results. Paging state and loadFinished come from BaseListActivity, and
 * every response path calls loadFinished to report its outcome.
 */
package com.valdevik.ecourse.main.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.addDivider
import com.valdevik.ecourse.showImage
import com.valdevik.ecourse.api.HomeApi
import com.valdevik.ecourse.bean.ModuleListBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseListActivity
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.adapter.ModuleListAdapter
import com.valdevik.kcsz.R
import kotlinx.android.synthetic.main.head_theme.view.*

class ThemeActivity : BaseListActivity() {

    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    private val typeCode by lazy { intent.getStringExtra("typeCode") }
    private val title by lazy { intent.getStringExtra("title") }
    // Expected to be non-null, because initViewAfterView calls startsWith on it directly;
    // launching without this extra fails there.
    private val img by lazy { intent.getStringExtra("img") }
    // Inflated without a parent and added to the adapter as a header, so it scrolls with the list
    // above the modules.
    private val headView by lazy { View.inflate(activity, R.layout.head_theme, null) }
    // The same instance is returned by getAdapter and filled by loadData, so pages accumulate in
    // it.
    private val adapter = ModuleListAdapter()
    var scrollY = 0f
    var toolbarThreshold = 150

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Values starting with http, which also covers https, are used as full URLs. Anything else
        // is appended to the fixed server mobile path; for example, "a.png" becomes that path
        // followed by "a.png".
        if (img.startsWith("http")) {
            headView.head_img.showImage(img)
        } else {
            headView.head_img.showImage(String.format("http://course-server.example/mobile/%s", img))
        }
        setToolbar(title, true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollY += dy
                if (scrollY < toolbarThreshold) {

                } else {
                }
            }
        })
        recyclerView.addDivider(activity, 1f)
        recyclerView.setBackgroundColor(Color.parseColor("#FEE4C8"))
        // The header is added before the adapter is attached to the list, so the first layout
        // already includes it.
        adapter.addHeaderView(headView)
        recyclerView.adapter = adapter
        adapter.setStyle(8)
    }

    override fun loadData(refresh: Boolean) {
        // The page requested is currentPage, held by the base class, together with this activity's
        // type code.
        launchNet(api.getModuleList(moduleTypeCode = typeCode, pageIndex = currentPage), object : NetCallback<ModuleListBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // A failed request still reports through loadFinished, with false, so the base
                // list learns the load ended without data.
                loadFinished(false)
                viewStatusManager.status = ViewStatusManager.ViewStatus.success
            }

            override fun onSuccess(result: ModuleListBean) {
                // addData appends, so each successful page is added after the rows already shown
                // instead of replacing them.
                adapter.addData(result.list)
                viewStatusManager.status = ViewStatusManager.ViewStatus.success
                loadFinished(true)
            }
        }, scope)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun getAdapter(): ModuleListAdapter {
        return adapter
    }


    companion object {
        /**
         * All three extras are read back lazily by the fields above; img may be a full http URL or
         * a server-relative path.
         */
        fun start(context: Context, typeCode: String, title: String, img: String) {
            val intent = Intent(context, ThemeActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("title", title)
            intent.putExtra("img", img)
            context.startActivity(intent)
        }
    }
}
