/*
 * Opens a URL passed in through intent extras, in a WebView with an optional toolbar. start()
 * packs the url and the showToolbar flag, and lazy properties read them back from the intent on
 * first use. initView chooses between the base toolbar and the layout's own back button. It then
 * configures the WebView settings, pads the header views for the status bar, and loads the url
 * last so the settings apply to the first page.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.webkit.WebSettings

import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_url.*

class WebUrlActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String, showToolbar: Boolean) {
            val intent = Intent(context, WebUrlActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("showToolbar", showToolbar)
            context.startActivity(intent)
        }
    }

    // Falls back to an empty string when no url extra was given, so loadUrl never receives null.
    private val url: String by lazy { intent.getStringExtra("url") ?: "" }
    // Defaults to false when the extra is missing, which also makes hasToolbar report no toolbar.
    private val showToolbar: Boolean by lazy {
        intent.getBooleanExtra("showToolbar", false)
    }

    override fun getContentView(): Int {
        return R.layout.activity_web_url
    }

    private fun setupWebView() {
        val mWebView = webView
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        // Together with overview mode, pages are laid out by their viewport meta tag and zoomed
        // out to fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // getDir creates the private "cache" directory if needed and returns it, giving the app
        // cache a per-app location.
        val appCachePath = getDir("cache", Context.MODE_PRIVATE).path
        webSettings.setAppCachePath(appCachePath)
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = false
        webSettings.pluginState = WebSettings.PluginState.ON
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        webSettings.setNeedInitialFocus(true)
        webSettings.setSupportMultipleWindows(true)
        webSettings.textZoom = 100
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.webViewClient = PageClient()
    }


    override fun hasToolbar(): Boolean {
        return showToolbar
    }

    override fun initView() {
        // With the toolbar shown, the layout's own back button and header view are hidden so only
        // one back control appears.
        if (showToolbar) {
            setToolbar("", true)
            gone(back, view)
        }
        setupWebView()
        StatusBarUtil.setPaddingSmart(this, view)
        StatusBarUtil.setPaddingSmart(this, back)
        // Loading happens after setupWebView so JavaScript, storage and cache settings are already
        // in effect.
        webView.loadUrl(url)
        back.setOnClickListener {
            finish()
        }
    }

}
