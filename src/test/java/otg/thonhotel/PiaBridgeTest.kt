/*
 * Runs PiaBridgeModule.startCardPayment end to end. Each payment calls the module, fills the card
 * form by its field ids and presses the action button. Its promise is then checked against what
 * PaymentTerminal received. One host serves an approved card, a 3-D Secure card and a decline, so
 * the final check requires the app to be back on mainActivity after a refusal.
 */
package otg.thonhotel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.host.PaymentTerminal
import otg.thonhotel.host.ShadowReactDelegate
import otg.thonhotel.host.ShadowWebEngine

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class, ShadowWebEngine::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class PiaBridgeTest {
  private val transaction = mapOf("transactionId" to "T1", "redirectUrl" to "https://thon.example/ok",
      "cancelUrl" to "https://thon.example/cancel")

  /**
   * Only the number and amount vary between cases; the expiry is always 12/30 and the CVC 123.
   */
  private fun Host.pay(amount: Int, card: String): HostPromise {
    val promise = call("PiaBridgeModule", "startCardPayment", amount, "NOK", transaction)
    run("type card_number_et $card")
    run("type expiry_date_et 1230")
    run("type cvc_et 123")
    run("click action_button")
    return promise
  }

  @Test
  fun cardPaymentResolvesWithTheTransactionIdOrRejectsWithTheRefusal() {
    val host = Host()
    assertEquals("T1", host.pay(150, "4111 1111 1111 1111").value)
    val post = PaymentTerminal.posts.last()
    // The post carries the number without spaces, 1230 split into month 12 and year 30, and the
    // amount 150 as 150.00.
    assertEquals(listOf("T1", "4111111111111111", "12", "30", "123", "150.00", "NOK"),
        listOf("transactionId", "cardNumber", "expiryMonth", "expiryYear", "securityCode", "amount", "currency").map { post[it] })

    assertEquals("T1", host.pay(150, "4000000000000002").value) // through the issuer's 3-D Secure page

    // 9999 becomes 9999.00, above the terminal's 5000.00 limit, so it redirects with
    // responseCode=Declined and the promise rejects.
    val declined = host.pay(9999, "4111111111111111")
    assertEquals(true, declined.error!!.startsWith("Failure Failure(transactionID=T1"))
    assertEquals(true, declined.error!!.contains("responseCode=Declined"))
    assertEquals(host.mainActivity, host.current)
  }
}
