/*
 * Starts the card screen under Robolectric with the amount, the currency and the two redirect
 * addresses as extras, then types into its fields. It checks field errors, the pay button and the
 * result intent left when the screen ends. With a RegistrationResponseCapture, CardPaymentContract
 * builds the intent and results are ProcessResult values carrying the capture's id T1; without
 * one, the screen reports a PiaResult. Every screen built is recorded so the teardown can destroy
 * it.
 */
package app.manualentry

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import cards.CardType
import core.PiaMode
import eu.quamera.pia.R
import eu.quamera.pia.card.CardScheme
import eu.quamera.pia.card.RegistrationResponseCapture
import eu.quamera.pia.cardio.CreditCard
import eu.quamera.pia.data.model.PiaResult
import eu.quamera.pia.CardProcessError
import eu.quamera.pia.ProcessResult
import eu.quamera.pia.TerminalRequestError
import eu.quamera.pia.ui.custom.PiaButton
import eu.quamera.pia.network.model.PostCardDataResponse
import eu.quamera.pia.network.model.PostCardDataResponse.Status
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import app.reference.ParcelableResultContract
import otg.thonhotel.CardPaymentContract
import otg.thonhotel.host.ShadowReactDelegate
import otg.thonhotel.host.ShadowWebEngine

/** The card form's rules, and how the card screen ends: its results, the 3-D Secure and PayPal pages, back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class, ShadowWebEngine::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class ManualEntryTest {
  /**
   * The return and cancel addresses, given both as extras and on redirect responses; the web page
   * tests end the flow by navigating to them.
   */
  private val ok = "https://thon.example/ok"
  private val cancel = "https://thon.example/cancel"

  /**
   * CardPaymentContract builds the intent from a throwaway activity, and setClass then points it
   * at ManualEntryActivity; a null capture uses a bare Intent instead.
   */
  private fun screen(capture: RegistrationResponseCapture? = RegistrationResponseCapture("T1")): ManualEntryActivity {
    val intent = (if (capture != null) CardPaymentContract.createIntent(Robolectric.setupActivity(Activity::class.java), capture)
        else Intent()).setClass(RuntimeEnvironment.getApplication(), ManualEntryActivity::class.java)
        .putExtra(ManualEntryActivity.EXTRA_AMOUNT, "150.00").putExtra(ManualEntryActivity.EXTRA_CURRENCY, "NOK")
        .putExtra(ManualEntryActivity.EXTRA_REDIRECT_URL, ok).putExtra(ManualEntryActivity.EXTRA_CANCEL_URL, cancel)
    // setup() drives create, start and resume before the screen is returned.
    return Robolectric.buildActivity(ManualEntryActivity::class.java, intent).setup().also { screens += it }.get()
  }

  private val screens = mutableListOf<ActivityController<ManualEntryActivity>>()

  /** A screen left open would keep the SDK's transaction in progress for the next test. */
  @After
  fun destroyScreens() = screens.forEach { it.pause().stop().destroy() }

  private fun ManualEntryActivity.field(id: Int) = findViewById<EditText>(id)!!
  /**
   * setText fires the field's watchers, and idling the main looper then runs anything they posted,
   * so assertions see the settled form.
   */
  private fun ManualEntryActivity.type(id: Int, text: String) = field(id).setText(text).also { ShadowLooper.idleMainLooper() }
  private fun ManualEntryActivity.payEnabled() = findViewById<PiaButton>(R.id.action_button)!!.isEnabled
  /**
   * The ProcessResult parcelled under the contract's key, or null when no result intent was set.
   */
  private fun ManualEntryActivity.result() = shadowOf(this).resultIntent?.getParcelableExtra<ProcessResult>(ParcelableResultContract.key)

  @Test
  fun cardTypesFromTheNumber() {
    val types = listOf("4111111111111111", "4026000000000002", "5019000000000000", "5500000000000004", "2221000000000009",
        "378282246310005", "6759649826438453", "6011000000000004", "3530111333300000", "36000000000008", "9999")
        .map { CardType.fromCardNumber(it) }
    // Expectations pair with the numbers by position: the 5500 and 2221 prefixes both give
    // Mastercard, 378 gives American Express, and 9999 matches no scheme.
    assertEquals(listOf(CardType.VISA, CardType.VISA_ELECTRON, CardType.DANKORT, CardType.MASTERCARD, CardType.MASTERCARD,
        CardType.AMERICAN_EXPRESS, CardType.MAESTRO, CardType.DISCOVER, CardType.JCB, CardType.DINERS_CLUB,
        CardType.NOT_SUPPORTED_CREDIT_CARD), types)
    assertEquals(listOf(4, 3), listOf(CardType.AMERICAN_EXPRESS.cvcLength(), CardType.VISA.cvcLength()))
    // CardScheme excludes NOT_SUPPORTED_CREDIT_CARD but not MIR.
    assertEquals(listOf(true, false), listOf(CardScheme.excludesCard(CardType.NOT_SUPPORTED_CREDIT_CARD), CardScheme.excludesCard(CardType.MIR)))
  }

  @Test
  fun numberExpiryAndCvcRules() {
    val pay = PiaMode.PAYMENT
    // A number passes only with a correct check digit, a length its type allows and a type the
    // mode accepts.
    assertTrue(ManualEntryPresenter.isValidCardNumber("4111111111111111", pay))
    assertFalse(ManualEntryPresenter.isValidCardNumber("4111111111111112", pay)) // check digit
    assertFalse(ManualEntryPresenter.isValidCardNumber("41111111111111111", pay)) // longer than a Visa
    assertFalse(ManualEntryPresenter.isValidCardNumber("9999999999999995", pay)) // no scheme
    assertTrue(ManualEntryPresenter.isValidCardNumber("6759649826438453", pay))
    assertFalse(ManualEntryPresenter.isValidCardNumber("6759649826438453", PiaMode.SAVE_CARD)) // Maestro can't be saved

    // Only the pinned calendar's month and year matter. That month, written 12/26, still counts as
    // valid, as does 01/27, while the month before it, month 13 and a one-digit month all fail.
    val now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16) }
    assertEquals(listOf(true, true, false, false, false),
        listOf("12/26", "01/27", "11/26", "13/30", "1/27").map { ManualEntryPresenter.isValidExpiry(it, now) })
    // The code length must match the type: 3 digits suit Visa, while American Express needs 4.
    assertEquals(listOf(true, false, true), listOf(ManualEntryPresenter.isValidCvc("123", CardType.VISA),
        ManualEntryPresenter.isValidCvc("123", CardType.AMERICAN_EXPRESS), ManualEntryPresenter.isValidCvc("1234", CardType.AMERICAN_EXPRESS)))
  }

  @Test
  fun theFormShowsMessagesAndEnablesPayOnlyWhenValid() {
    val screen = screen()
    // The label joins the EXTRA_AMOUNT and EXTRA_CURRENCY values.
    assertEquals("Pay 150.00 NOK", screen.findViewById<PiaButton>(R.id.action_button)!!.text.toString())
    screen.type(R.id.card_number_et, "4111111111111112")
    // A bad check digit shows its error while typing, without waiting for focus to leave the
    // field.
    assertEquals("Enter a valid card number", screen.field(R.id.card_number_et).error.toString())
    // Typed without a slash; the expiry watcher turns it into 12/30.
    screen.type(R.id.expiry_date_et, "1230")
    screen.type(R.id.cvc_et, "123")
    // Pay stays off while the number is invalid, even with a valid expiry and CVC.
    assertFalse(screen.payEnabled())
    screen.type(R.id.card_number_et, "4111111111111111")
    // Correcting the number reformats it in fours, clears its error and enables pay.
    assertEquals("4111 1111 1111 1111", screen.field(R.id.card_number_et).text.toString())
    assertNull(screen.field(R.id.card_number_et).error)
    assertTrue(screen.payEnabled())

    // American Express: 4-digit CID; the 3 digits typed are no longer enough
    screen.type(R.id.card_number_et, "378282246310005")
    assertEquals("Security code (CID)", screen.findViewById<android.widget.TextView>(R.id.cvc_tv)!!.text.toString())
    assertEquals("1234", screen.field(R.id.cvc_et).hint.toString())
    assertFalse(screen.payEnabled())
    // The CVC error appears only when the field loses focus, which is simulated here by calling
    // its focus listener directly.
    screen.field(R.id.cvc_et).onFocusChangeListener.onFocusChange(screen.field(R.id.cvc_et), false)
    assertEquals("Enter the 4-digit security code", screen.field(R.id.cvc_et).error.toString())

    screen.type(R.id.card_number_et, "999999")
    // An unknown prefix is reported as an unsupported type rather than as an invalid number.
    assertEquals("This card type is not supported", screen.field(R.id.card_number_et).error.toString())
    screen.type(R.id.expiry_date_et, "1320")
    assertEquals("Enter a valid expiry date (MM/YY)", screen.field(R.id.expiry_date_et).error.toString())

    val save = screen.findViewById<SwitchCompat>(R.id.save_card_check_box)!!
    save.isChecked = true
    // Four digits are enough to detect Maestro, and the switch is then forced off and locked,
    // matching isValidCardNumber's refusal of Maestro in SAVE_CARD mode.
    screen.type(R.id.card_number_et, "6759")
    assertFalse(save.isChecked || save.isClickable) // Maestro cards are not saved
  }

  @Test
  fun aScannedCardFillsNumberAndExpiry() {
    val screen = screen()
    val form = screen.supportFragmentManager.fragments.filterIsInstance<ManualEntryFragment>().single()
    // The card goes in under the bundle key the fragment restores from, and fillCard then writes
    // it into the fields.
    form.restoreCard(android.os.Bundle().apply { putParcelable("BUNDLE_DETECTED_CREDIT_CARD", CreditCard("4111111111111111", 7, 2027)) })
    form.fillCard()
    // Idled so the watchers' formatting has run before the fields are read.
    ShadowLooper.idleMainLooper()
    assertEquals(listOf("4111 1111 1111 1111", "07/27"), listOf(R.id.card_number_et, R.id.expiry_date_et).map { screen.field(it).text.toString() })
  }

  @Test
  fun resultsWithAndWithoutTheRegisteredTransaction() {
    // Responses are handed to the screen directly, with no network involved.
    val success = screen().apply { handle(PostCardDataResponse().apply { status = Status.SUCCESS }) }
    // Success carries T1, sets RESULT_OK and finishes the screen.
    assertEquals(listOf(Activity.RESULT_OK, ProcessResult.Success("T1")), listOf(shadowOf(success).resultCode, success.result()))
    assertTrue(success.isFinishing)

    val refused = screen().apply {
      // An ERROR status with a terminal error maps to a Failure that wraps that same error in
      // CardProcessError.TerminalRequest.
      handle(PostCardDataResponse().apply { status = Status.ERROR; setError(null, TerminalRequestError.BadRequest(500, "r")) })
    }
    assertEquals(ProcessResult.Failure("T1", CardProcessError.TerminalRequest(TerminalRequestError.BadRequest(500, "r"))), refused.result())

    // In the contract flow, back still leaves a result: a Cancellation with id T1.
    val back = screen().apply { onBackPressed() }
    assertEquals(ProcessResult.Cancellation("T1", "User cancelled"), back.result())

    // the simple flow: PiaResult only, and nothing on cancel
    val simple = screen(null).apply { handle(PostCardDataResponse().apply { status = Status.SUCCESS }) }
    assertEquals(true, shadowOf(simple).resultIntent.getParcelableExtra<PiaResult>("BUNDLE_COMPLETE_RESULT")!!.success)
    val simpleBack = screen(null).apply { onBackPressed() }
    assertEquals(Activity.RESULT_CANCELED, shadowOf(simpleBack).resultCode)
    assertNull(shadowOf(simpleBack).resultIntent)
  }

  @Test
  fun redirectPages() {
    // Each call builds a fresh screen and hands it a redirect response with HTML and the two
    // addresses. It then takes the WebView the screen added as the content view's last child,
    // checks the screen is still open and simulates navigation to url.
    fun redirected(status: Status, url: String): ManualEntryActivity = screen().apply {
      handle(PostCardDataResponse().apply { this.status = status; redirectHtml = "<html></html>"; redirectOkUrl = ok; redirectCancelUrl = cancel })
      val webView = (window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!).let { it.getChildAt(it.childCount - 1) as android.webkit.WebView }
      assertFalse(isFinishing)
      shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }
    // A return to the ok address with responseCode=OK gives Success, and the cancel address gives
    // Cancellation.
    assertEquals(ProcessResult.Success("T1"), redirected(Status.THREEDSECURE, "$ok?transactionId=T1&responseCode=OK").result())
    assertEquals(ProcessResult.Cancellation("T1", "User cancelled"), redirected(Status.THREEDSECURE, "$cancel?transactionId=T1").result())
    // The ok address with an unrecognised response code fails as a 3-D Secure webview error.
    assertTrue(redirected(Status.THREEDSECURE, "$ok?responseCode=Failed").result().toString()
        .contains("ThreeDSWebview(webviewError=RedirectURLWithUnrecognizedResponseCode"))
    // On a PayPal page, an address matching neither redirect fails as an unknown redirect.
    assertTrue(redirected(Status.PAYPAL, "intent://pay").result().toString().contains("Webview(webviewError=UnknownRedirectURL"))
    // the issuer's own pages load in the page
    assertFalse(redirected(Status.THREEDSECURE, "https://acs.bank.example/challenge").isFinishing)
  }
}
