package com.oblevex.justinmobile.sdk.util.commons.util.logger

/**
 * Logging contract returned by LoggerFactory. Only info and error take a Throwable, and it may be
 * null. Debug and warn take a message only, so attach error details to the message.
 */
interface ILogger {

    /**
     * Log a message at the INFO level.
     *
     * @param message
     * the message string to be logged
     */
    fun info(message: String)

    /**
     * Log a message at the INFO level.
     *
     * @param message
     * the message string to be logged
     * @param exception
     * the exception raised
     */
    fun info(message: String, exception: Throwable?)

    /**
     * Log a message at the ERROR level.
     *
     * @param message
     * the message string to be logged
     */
    fun error(message: String)

    /**
     * Log a message at the ERROR level.
     *
     * @param message
     * the message string to be logged
     * @param throwable
     * the exception raised
     */
    fun error(message: String, throwable: Throwable?)

    /**
     * Log a message at the DEBUG level.
     *
     * @param message
     * the message string to be logged
     */
    fun debug(message: String)

    /**
     * Log a message at the WARN level.
     *
     * @param message
     * the message string to be logged
     */
    fun warn(message: String)
}
