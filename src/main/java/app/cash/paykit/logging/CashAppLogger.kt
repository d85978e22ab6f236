package app.cash.paykit.logging

/**
 * Only the error level carries a Throwable, and it may be omitted because it defaults to null.
 */
interface CashAppLogger {
  /**
   * Provides a log for verbose level log messages.
   *
   * @param tag A tag to be associated with log
   * @param msg The log message
   */
  fun logVerbose(
    tag: String,
    msg: String,
  )

  /**
   * Provides a log for warning level log messages.
   *
   * @param tag A tag to be associated with log
   * @param msg The log message
   */
  fun logWarning(
    tag: String,
    msg: String,
  )

  /**
   * Provides a log for error level log messages.
   *
   * @param tag A tag to be associated with log
   * @param msg The log message
   * @param throwable An optional [Throwable] to be associated with the error log
   */
  fun logError(
    tag: String,
    msg: String,
    throwable: Throwable? = null,
  )
}
