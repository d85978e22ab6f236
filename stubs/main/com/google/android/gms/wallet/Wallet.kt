// Stand-in for Google Play services' wallet (stubs/): not served by any registry here. A payment
// service, so it is not rebuilt: it answers an isReadyToPay request from the payment methods that a
// test's own call registered for an environment, and is not ready otherwise.
package com.google.android.gms.wallet

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject

object WalletConstants {
  const val ENVIRONMENT_PRODUCTION = 1
  const val ENVIRONMENT_TEST = 3
}

object Wallet {
  private val readyMethods = mutableMapOf<Int, MutableSet<String>>()

  /** For tests only: the wallet of [environment] holds a ready method of [type] (e.g. CARD). */
  @JvmStatic
  fun registerReadyPaymentMethod(environment: Int, type: String) {
    readyMethods.getOrPut(environment) { mutableSetOf() }.add(type)
  }

  @JvmStatic
  fun clearReadyPaymentMethods() = readyMethods.clear()

  /**
   * The context is ignored here, while the real client uses it to reach Google Play services.
   */
  @JvmStatic
  fun getPaymentsClient(context: Context, options: WalletOptions) =
    PaymentsClient(readyMethods[options.environment].orEmpty())

  class WalletOptions private constructor(val environment: Int) {
    class Builder {
      private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
      fun setEnvironment(environment: Int) = apply { this.environment = environment }
      fun build() = WalletOptions(environment)
    }
  }
}

class IsReadyToPayRequest private constructor(val json: String) {
  companion object {
    @JvmStatic
    fun fromJson(json: String) = IsReadyToPayRequest(json)
  }
}

class PaymentsClient internal constructor(private val readyTypes: Set<String>) {
  /** Fails with the parse error for a malformed request; else true when an allowed type is ready. */
  fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> {
    val source = TaskCompletionSource<Boolean>()
    try {
      val allowed = JSONObject(request.json).getJSONArray("allowedPaymentMethods")
      // Only each allowed method's type is read, while Google Pay also weighs the method's
      // parameters, such as its card networks.
      val types = (0 until allowed.length()).map { allowed.getJSONObject(it).getString("type") }
      source.setResult(types.any { it in readyTypes })
    } catch (e: Exception) {
      source.setException(e)
    }
    return source.task
  }
}
