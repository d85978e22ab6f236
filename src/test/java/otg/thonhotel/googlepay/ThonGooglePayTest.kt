/*
 * Exercises ThonGooglePayModule.supportsGooglePay and the RCTThonGooglePayButton view through the
 * host, against a Wallet whose ready payment methods each test registers per environment.
 * Readiness must match both the requested method type and the chosen environment. A malformed
 * request must resolve false rather than reject. Applying props a second time must update the one
 * PayButton rather than add another.
 */
package otg.thonhotel.googlepay

import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.gms.wallet.button.PayButton
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.Host
import otg.thonhotel.host.ShadowReactDelegate

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class ThonGooglePayTest {
  /**
   * JUnit creates a new test instance per method, so each case gets a fresh Host.
   */
  private val host = Host()
  private val card = """{"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"CARD"}]}"""

  /**
   * Registrations are made on the Wallet class itself, so without this they would carry into the
   * next test.
   */
  @After fun clearWallet() = Wallet.clearReadyPaymentMethods()

  private fun supports(production: Boolean, json: String) =
      host.call("ThonGooglePayModule", "supportsGooglePay", production, json).await().value

  @Test fun readinessFollowsTheWalletOfTheChosenEnvironment() {
    assertEquals(false, supports(false, card))
    Wallet.registerReadyPaymentMethod(WalletConstants.ENVIRONMENT_TEST, "PAYPAL")
    assertEquals(false, supports(false, card))
    Wallet.registerReadyPaymentMethod(WalletConstants.ENVIRONMENT_TEST, "CARD")
    assertEquals(true, supports(false, card))
    // The same request in the production environment, where nothing was registered, is not ready.
    assertEquals(false, supports(true, card))
  }

  @Test fun malformedRequestResolvesFalseWithoutRejecting() {
    Wallet.registerReadyPaymentMethod(WalletConstants.ENVIRONMENT_TEST, "CARD")
    val promise = host.call("ThonGooglePayModule", "supportsGooglePay", false, "{not json").await()
    assertEquals(null, promise.error)
    assertEquals(false, promise.value)
  }

  @Test fun buttonPropsBuildOnePayButtonAndClicksReachTheParent() {
    val methods = listOf(mapOf("type" to "CARD", "parameters" to mapOf("allowedCardNetworks" to listOf("VISA"))))
    val view = host.view("RCTThonGooglePayButton", mapOf("allowedPaymentMethods" to methods, "radius" to 4))
        as ThonGooglePayButton
    // The second props, with radius 10, must reach the same view that the assertions below
    // inspect.
    host.view("RCTThonGooglePayButton", mapOf("allowedPaymentMethods" to methods, "radius" to 10))
    assertEquals(1, view.childCount)
    // The listener list is private to ViewTreeObserver and is read by reflection; a count of 1
    // shows that a props update adds no further layout listener.
    val layoutListeners = android.view.ViewTreeObserver::class.java.getDeclaredField("mOnGlobalLayoutListeners")
        .apply { isAccessible = true }.get(view.viewTreeObserver)
    assertEquals(1, layoutListeners.javaClass.getDeclaredMethod("size").apply { isAccessible = true }.invoke(layoutListeners))
    val options = (view.getChildAt(0) as PayButton).options!!
    assertEquals("VISA", JSONArray(options.allowedPaymentMethods).getJSONObject(0)
        .getJSONObject("parameters").getJSONArray("allowedCardNetworks").getString(0))
    assertEquals(1, options.buttonType)
    assertEquals(1, options.buttonTheme)
    // cornerRadius is in pixels: radius 10 times the display density, truncated, which is 10 at
    // density 1.0.
    assertEquals((10 * view.resources.displayMetrics.density).toInt(), options.cornerRadius)
    var clicked = false
    (view.parent as android.view.View).setOnClickListener { clicked = true }
    view.getChildAt(0).performClick()
    assertTrue(clicked)
  }
}
