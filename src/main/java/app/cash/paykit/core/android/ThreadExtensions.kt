/*
 * Starts a thread without letting IllegalThreadStateException or InterruptedException escape;
 * either one is logged under TAG, then onError runs.
 */
package app.cash.paykit.core.android

import app.cash.paykit.logging.CashAppLogger

public fun Thread.safeStart(
  exceptionMessage: String?,
  logger: CashAppLogger,
  onError: () -> Unit = {}
) {
  try {
    start()
  } catch (e: IllegalThreadStateException) {
    // A null message is logged as empty text.
    logger.logError(TAG, exceptionMessage.orEmpty(), e)
    onError()
  } catch (e: InterruptedException) {
    logger.logError(TAG, exceptionMessage.orEmpty(), e)
    onError()
  }
}

private const val TAG = "CashAppPay"
