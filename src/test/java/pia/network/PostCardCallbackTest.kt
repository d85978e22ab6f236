/*
 * Feeds PostCardCallback hand-built retrofit responses and failures, then reads the
 * PostCardDataResponse it hands to a ManualEntryActivity's response handler. Redirects are judged
 * by their Location against the TransactionInfo's ok and cancel URLs and a PayPal checkout
 * address. A 200 body is either a 3-D Secure page or a refusal URL. Other statuses and transport
 * failures become errors with a PiaErrorCode and a TerminalRequestError.
 */
package pia.network

import app.manualentry.ManualEntryActivity
import eu.quamera.pia.TerminalRequestError
import eu.quamera.pia.data.exception.PiaErrorCode
import eu.quamera.pia.data.model.TransactionInfo
import eu.quamera.pia.network.model.PostCardDataResponse
import eu.quamera.pia.network.model.PostCardDataResponse.Status
import java.io.IOException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.host.ShadowReactDelegate
import otg.thonhotel.host.ShadowWebEngine
import request.RequestHosts
import request.ResponseHandlers
import retrofit2.Response

/** Each kind of terminal answer and what PostCardCallback makes of it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class, ShadowWebEngine::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class PostCardCallbackTest {
  private val ok = "https://thon.example/ok"
  private val cancel = "https://thon.example/cancel"

  /**
   * The handler captures the result, so the !! fails the test whenever the callback never reaches
   * the handler.
   */
  private fun answer(info: TransactionInfo = TransactionInfo(ok, cancel), send: (PostCardCallback) -> Unit): PostCardDataResponse {
    var handled: PostCardDataResponse? = null
    val owner = ManualEntryActivity().apply { responseHandler = ResponseHandlers.ResponseHandler { handled = it } }
    send(PostCardCallback(RequestHosts.RequestHost(owner), info))
    return handled!!
  }

  /**
   * The request URL matches the refusal URL used in the body tests, and a Location header is added
   * only when one is given.
   */
  private fun raw(code: Int, location: String? = null) = okhttp3.Response.Builder()
      .request(Request.Builder().url("http://127.0.0.1/terminal/card").build())
      .protocol(Protocol.HTTP_1_1).code(code).message("m")
      .apply { location?.let { header("Location", it) } }.build()

  private fun redirect(location: String, info: TransactionInfo = TransactionInfo(ok, cancel)) =
      answer(info) { it.onResponse(null, Response.error<String>("".toResponseBody(), raw(302, location))) }

  private fun body(text: String?, code: Int = 200) = answer { it.onResponse(null, Response.success<String>(text, raw(code))) }

  @Test
  fun redirects() {
    assertEquals(Status.SUCCESS, redirect("$ok?transactionId=T1&responseCode=OK").status)

    // A redirect to the ok URL without responseCode=OK is an error that names the ok URL as the
    // one expected.
    val declined = redirect("$ok?responseCode=Declined")
    assertEquals(Status.ERROR, declined.status)
    assertEquals(ok, (declined.terminalRequestError as TerminalRequestError.UnrecognizedRedirectURL).expectedRedirectURL)
    // only the cancel URL known: the error still reaches the handler
    val cancelled = redirect("$cancel?responseCode=Cancel", TransactionInfo(null, cancel))
    assertEquals(cancel, (cancelled.terminalRequestError as TerminalRequestError.UnrecognizedRedirectURL).expectedRedirectURL)

    val payPal = redirect("https://www.PayPal.com/checkout?cmd=_express-checkout&token=1")
    assertEquals(Status.PAYPAL, payPal.status)
    assertEquals("https://www.PayPal.com/checkout?cmd=_express-checkout&token=1", payPal.redirectHtml)
    assertEquals(Status.ERROR, redirect("https://www.paypal.com/checkout?cmd=_Express-checkout").status)

    // A redirect to any other address is a BadRequest rather than an unrecognised redirect.
    assertEquals(TerminalRequestError.BadRequest::class.java, redirect("https://elsewhere.example/").terminalRequestError.javaClass)
  }

  @Test
  fun bodiesAndFailures() {
    // A 200 body that is not a refusal URL is taken as the issuer's page: THREEDSECURE with the
    // HTML and both URLs from TransactionInfo.
    val page = body("<html><form action=\"https://acs.example\"></form></html>")
    assertEquals(listOf(Status.THREEDSECURE, "<html><form action=\"https://acs.example\"></form></html>", ok, cancel),
        listOf(page.status, page.redirectHtml, page.redirectOkUrl, page.redirectCancelUrl))

    // The message is the URL-decoded error parameter, so Card+expired becomes Card expired.
    val refused = body("http://127.0.0.1/terminal/card?error=Card+expired")
    assertEquals(listOf(Status.ERROR, PiaErrorCode.GENERIC_ERROR, "Card expired"),
        listOf(refused.status, refused.error.code, refused.error.message))
    // a refusal that is no URL still reaches the handler
    assertEquals(PiaErrorCode.GENERIC_ERROR, body("error: declined").error.code)

    // A 204 with no body is an unknown terminal error.
    assertEquals(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, body(null, 204).error.code)
    val failed = answer { it.onResponse(null, Response.error<String>("no".toResponseBody(), raw(500))) }
    // A non-redirect error status keeps its code as BadRequest.errorCode.
    assertEquals(500, (failed.terminalRequestError as TerminalRequestError.BadRequest).errorCode)

    val offline = answer { it.onFailure(null, IOException("refused")) }
    // A transport failure with no response becomes REQUEST_FAILED with a Networking error.
    assertEquals(PiaErrorCode.REQUEST_FAILED, offline.error.code)
    assertEquals(TerminalRequestError.Networking::class.java, offline.terminalRequestError.javaClass)
  }
}
