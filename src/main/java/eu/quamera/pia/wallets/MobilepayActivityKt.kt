@file:JvmName("MobilepayActivityKt")

package eu.quamera.pia.wallets

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
internal fun WebView.loadMobilePayURL(wallet: WalletIntentData, mobilePayURLCallback: (Result<Uri, MobileWalletError>) -> Unit) {
    // Set before loadUrl so they apply from the first page.
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    // The callback is delivered at most once.
    var callback: ((Result<Uri, MobileWalletError>) -> Unit)? = mobilePayURLCallback
    // Only the first result counts, whether it is a scheme match or a main-page error. Later
    // errors from further redirects are dropped.
    fun invokeCallback(result: Result<Uri, MobileWalletError>) {
        try {
            callback?.invoke(result)
        } finally {
            // Cleared in finally, so a callback that throws is not invoked again.
            callback = null
        }
    }
    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Report a URL that uses the wallet's scheme.
            if (wallet.scheme == request?.url?.scheme) {
                invokeCallback(Success(request!!.url))
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // This fires for any failed request; only a failed main page ends the flow, so a
            // failed subresource does not end it before a scheme URL is seen.
            if (request?.isForMainFrame != false) invokeCallback(Failure(MobileWalletError.NETWORK_ERROR.apply {
                description = "Error loading request: ${request?.url}"
                data = error
            }))
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (request?.isForMainFrame != false) invokeCallback(Failure(MobileWalletError.NETWORK_ERROR.apply {
                description = "Error loading request: ${request?.url}"
                data = errorResponse
            }))
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }
    loadUrl(wallet.walletURL.toString())
}
