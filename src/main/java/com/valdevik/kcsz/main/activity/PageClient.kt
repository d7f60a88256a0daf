package com.valdevik.kcsz.main.activity

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebUrlActivity's web client: http(s) links open in the same WebView, so a banner page and the
 * pages it links to stay in the app; any other scheme (tel:, mailto:, ...) goes to the app that
 * handles it, and is dropped when none does.
 */
class PageClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme
        if (scheme == "http" || scheme == "https") return false
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        } catch (e: Exception) {
        }
        return true
    }
}
