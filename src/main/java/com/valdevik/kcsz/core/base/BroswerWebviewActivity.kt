package com.valdevik.kcsz.core.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 网页浏览：toolbar 显示标题，WebView 打开地址
 */
class BroswerWebviewActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, BroswerWebviewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
        }
    }

    // One instance: BaseActivity reads the content view more than once.
    private val webView by lazy { WebView(this) }

    override fun getContentView(): Any? = webView

    override fun hasToolbar(): Boolean = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setToolbar(intent.getStringExtra("title") ?: "", true)
        webView.settings.javaScriptEnabled = true
        // Links open in this view rather than in another browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
