/*
 * Checks ParcelableResultContract and the Parcelable result and error types. createIntent targets
 * the given activity class and stores the input under the contract's key. parseResult reads the
 * output back from that key and otherwise returns the fallback result. Every result and error type
 * is written to a Parcel and read back equal; the read goes through the class name that
 * writeParcelable stores, so each type needs its own CREATOR.
 */
package eu.quamera.pia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import app.reference.ParcelableResultContract
import app.reference.TrackedReference
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultParcelTest {
  /**
   * An empty anonymous subclass serves as the contract. Its lambda turns a message into a
   * Cancellation with a null transaction id, which is the fallback parseResult returns.
   */
  private val contract = object : ParcelableResultContract<TrackedReference, ProcessResult>(
    AppCompatActivity::class.java, { ProcessResult.Cancellation(null as String?, it) }
  ) {}

  /** Writes [value] as a parent would and reads it back through the CREATOR its class names. */
  private fun roundTrip(value: Parcelable): Parcelable? {
    val parcel = Parcel.obtain()
    try {
      parcel.writeParcelable(value, 0)
      // Rewinds to the start; without this, the read would begin past the written data.
      parcel.setDataPosition(0)
      return parcel.readParcelable(javaClass.classLoader, Parcelable::class.java)
    } finally {
      // Returns the Parcel to its pool even when reading throws.
      parcel.recycle()
    }
  }

  /**
   * Relies on value equality, so every result and error here must compare by content.
   */
  private fun assertRoundTrips(vararg values: Parcelable) = values.forEach { assertEquals(it, roundTrip(it)) }

  private val webview = WebviewError.RedirectWithCancellation("https://pay.example/3ds", "https://pay.example/cancel")
  private val terminal = TerminalRequestError.BadRequest(400, "{\"error\":\"card\"}")

  @Test
  fun createIntentPutsTheInputUnderTheKey() {
    val input = TrackedReference(Any())
    val intent = contract.createIntent(RuntimeEnvironment.getApplication(), input)
    assertEquals(AppCompatActivity::class.java.name, intent.component!!.className)
    // Reads the extra back, typed, under the contract's shared key.
    assertEquals(input, intent.getParcelableExtra(ParcelableResultContract.key, TrackedReference::class.java))
  }

  @Test
  fun parseResultReadsTheOutputOrCallsUnexpectedIntent() {
    val result = ProcessResult.Success("tx-1")
    val intent = Intent().putExtra(ParcelableResultContract.key, result)
    assertEquals(result, contract.parseResult(Activity.RESULT_OK, intent))
    // A result code other than OK, here with no intent, falls back. The message is the contract's
    // toString followed by the intent, which prints as null here.
    assertEquals(ProcessResult.Cancellation(null as String?, "$contract: received unexpected intent: null"),
      contract.parseResult(Activity.RESULT_CANCELED, null))
    val empty = Intent()
    // An OK result whose intent lacks the key's extra falls back as well, and the message names
    // the empty intent.
    assertEquals(ProcessResult.Cancellation(null as String?, "$contract: received unexpected intent: $empty"),
      contract.parseResult(Activity.RESULT_OK, empty))
  }

  /**
   * Covers Cancellation with both a null and a set transaction id, and a Failure that nests an
   * error two levels deep.
   */
  @Test
  fun processResultsSurviveAParcel() = assertRoundTrips(
    ProcessResult.Success("tx-1"),
    ProcessResult.Cancellation(null as String?, "back"),
    ProcessResult.Cancellation("tx-2", "back"),
    ProcessResult.Failure("tx-3", CardProcessError.ThreeDSWebview(webview)),
  )

  @Test
  fun cardProcessErrorsSurviveAParcel() = assertRoundTrips(
    CardProcessError.Missing3DSHtml("<html></html>"),
    CardProcessError.Missing3DSHtml(null),
    CardProcessError.RegistrationResponse(terminal),
    CardProcessError.RegistrationResponse(null),
    CardProcessError.ThreeDSWebview(webview),
    CardProcessError.TerminalRequest(terminal),
  )

  @Test
  fun payPalAndPaytrailErrorsSurviveAParcel() = assertRoundTrips(
    PayPalError.Webview(webview),
    PayPalError.RegistrationResponse(null),
    PayPalError.TerminalRequest(terminal),
    PaytrailError.RegistrationResponse(webview),
    PaytrailError.Webview(webview),
  )

  @Test
  fun webviewErrorsSurviveAParcel() = assertRoundTrips(
    WebviewError.RedirectURLWithUnrecognizedResponseCode("https://pay.example/a"),
    webview,
    WebviewError.UnknownRedirectURL("https://pay.example/b"),
    WebviewError.TerminalResponseMissingRedirectURL("https://pay.example/c"),
  )

  @Test
  fun terminalRequestErrorsSurviveAParcel() {
    assertRoundTrips(
      TerminalRequestError.ResponseContainsError("{\"error\":\"declined\"}"),
      terminal,
      TerminalRequestError.UnrecognizedRedirectURL(Uri.parse("https://pay.example/x?id=1"), "https://pay.example/ok", "raw"),
    )
    // A Throwable has no value equality: compare what it carries.
    val error = IOException("connection reset")
    val back = roundTrip(TerminalRequestError.Networking(error)) as TerminalRequestError.Networking
    // The exact exception class survives, not only a supertype, and so does its message.
    assertSame(IOException::class.java, back.error.javaClass)
    assertEquals("connection reset", back.error.message)
  }
}
