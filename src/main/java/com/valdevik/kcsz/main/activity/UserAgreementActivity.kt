/*
 * Shows a fixed privacy agreement page in a WebView under a toolbar. The nested chrome client is
 * attached before the page loads. It declines full-screen custom views by reporting them hidden at
 * once, and passes progress and title events to the default handling.
 */
package com.valdevik.kcsz.main.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_user_agreement

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("用户隐私协议", true)
        webView.webChromeClient = ChromeClient()
        webView.requestFocus(View.FOCUS_DOWN)
        webView.loadUrl("http://www.agreement.example/static/privacy.html")
    }

    class ChromeClient : WebChromeClient() {
        override fun onHideCustomView() {

        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Calling the callback straight away tells the WebView the custom view is already
            // dismissed, so a full-screen request never replaces the activity's layout.
            callback.onCustomViewHidden()
        }
    }
}
