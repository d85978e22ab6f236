/*
 * Bridges JS to the card entry screen: startCardPayment checks that there is an activity and no
 * payment running, builds the screen's intent through CardPaymentContract with the amount,
 * currency and URLs as extras, stores the promise and launches the screen. onActivityResult
 * matches the request code, takes and clears the stored promise, and parses the result through the
 * same contract. Only one promise is held at a time.
 */
package otg.thonhotel

import android.app.Activity
import android.content.Intent

import app.manualentry.ManualEntryActivity
import app.reference.ParcelableResultContract

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import eu.quamera.pia.PiaSDK
import eu.quamera.pia.ProcessResult
import eu.quamera.pia.card.RegistrationResponseCapture

import java.math.BigDecimal
import java.math.RoundingMode

/** The card screen's contract: the registered transaction in, the screen's ProcessResult out. */
object CardPaymentContract : ParcelableResultContract<RegistrationResponseCapture, ProcessResult>(
    ManualEntryActivity::class.java, { ProcessResult.Cancellation(null as String?, it) })

/**
 * Card payments for JS: startCardPayment opens the card screen and settles its promise with the
 * screen's result: resolved with the transaction id on Success, rejected with "Failure" or
 * "Cancellation" and the result otherwise.
 */
class PiaBridgeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    // The promise is set just before launch and cleared before settling, so a repeated result for
    // the same request finds it null and is ignored.
    private var pending: Promise? = null

    init {
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String = "PiaBridgeModule"

    /** transaction: transactionId, redirectUrl and cancelUrl of the payment registered for the amount. */
    @ReactMethod
    fun startCardPayment(amount: Double, currency: String, transaction: ReadableMap, promise: Promise) {
        val activity = currentActivity
            ?: return promise.reject("NO_ACTIVITY", "No activity to open the card screen from")
        if (PiaSDK.isTransactionInProgress()) {
            return promise.reject("IN_PROGRESS", "A payment is already in progress")
        }
        val capture = RegistrationResponseCapture(transaction.getString("transactionId"))
        // The amount goes as text with two decimals, rounded half up: 12.5 becomes "12.50" and
        // 10.005 becomes "10.01", since valueOf starts from the double's shortest decimal form.
        val intent = CardPaymentContract.createIntent(activity, capture)
            .putExtra(ManualEntryActivity.EXTRA_AMOUNT, BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString())
            .putExtra(ManualEntryActivity.EXTRA_CURRENCY, currency)
            .putExtra(ManualEntryActivity.EXTRA_REDIRECT_URL, transaction.getString("redirectUrl"))
            .putExtra(ManualEntryActivity.EXTRA_CANCEL_URL, transaction.getString("cancelUrl"))
        // The promise is stored before launch, so it is already in place whenever the result comes
        // back.
        pending = promise
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results of other launches reach this listener too; the request code keeps them out.
        if (requestCode != REQUEST_CODE) return
        val promise = pending ?: return
        pending = null
        when (val result = CardPaymentContract.parseResult(resultCode, data)) {
            is ProcessResult.Success -> promise.resolve(result.transactionID)
            is ProcessResult.Failure -> promise.reject("Failure", result.toString())
            is ProcessResult.Cancellation -> promise.reject("Cancellation", result.toString())
        }
    }

    // ActivityEventListener requires this method; new intents play no part in the card flow.
    override fun onNewIntent(intent: Intent?) {}

    companion object {
        const val REQUEST_CODE = 4701
    }
}
