package eu.quamera.pia.wallets

/**
 * Failed result of an operation, carrying its error.
 *
 * @property error The error type or message
 */
data class Failure<T>(val error: T) : Result<Nothing, T>()
