// Stand-in for the web view's engine (stubs/): Robolectric's WebView shows no pages. This shadow
// does what a browser does with a page that posts itself (a 3-D Secure page): it submits the
// page's form and hands each redirect it gets to the WebViewClient, loading it where the client
// lets it, as a web view would.
package otg.thonhotel.host

import android.webkit.WebView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowWebEngine : ShadowWebView() {
  @RealObject private lateinit var webView: WebView

  @Implementation
  override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    if (data == null || !data.contains("document.forms[0].submit()")) return
    val action = Regex("<form[^>]*action=\"([^\"]+)\"").find(data)?.groupValues?.get(1) ?: return
    val fields = Regex("<input[^>]*name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").findAll(data)
        .joinToString("&") { URLEncoder.encode(it.groupValues[1], "UTF-8") + "=" + URLEncoder.encode(it.groupValues[2], "UTF-8") }
    // This always POSTs, whatever the form's method attribute says, while a browser submits with
    // GET when the form names no method.
    var connection = open(action).apply {
      requestMethod = "POST"
      doOutput = true
      outputStream.use { it.write(fields.toByteArray()) }
    }
    // It follows at most five redirects, and the last page is never shown.
    repeat(5) {
      val location = connection.getHeaderField("Location") ?: return
      if (webViewClient?.shouldOverrideUrlLoading(webView, location) == true) return
      connection = open(location)
    }
  }

  private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
}
