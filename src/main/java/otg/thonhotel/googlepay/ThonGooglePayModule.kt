/*
 * Lets JavaScript check whether Google Pay can be used. supportsGooglePay builds a payments client
 * for the production or the test wallet environment. It parses the caller's JSON into an
 * IsReadyToPayRequest and resolves the promise with a boolean once the readiness check completes.
 */
package otg.thonhotel.googlepay

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

class ThonGooglePayModule(private val context: ReactApplicationContext):
    ReactContextBaseJavaModule(context) {
  override fun getName(): String {
    return "ThonGooglePayModule"
  }

  @ReactMethod
  fun supportsGooglePay(production: Boolean, isReadyToPayJson: String, promise: Promise) {
    val environment = if (production) {
      WalletConstants.ENVIRONMENT_PRODUCTION
    } else {
      WalletConstants.ENVIRONMENT_TEST
    }
    val walletOptions = Wallet.WalletOptions.Builder()
      .setEnvironment(environment)
      .build()
    val paymentsClient = Wallet.getPaymentsClient(context, walletOptions)

    val request = IsReadyToPayRequest.fromJson(isReadyToPayJson)

    paymentsClient.isReadyToPay(request)
      .addOnCompleteListener { task ->
        promise.resolve(task.isSuccessful && task.result == true)
      }
  }
}
