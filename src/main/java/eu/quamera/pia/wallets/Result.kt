package eu.quamera.pia.wallets

/**
 * The outcome of a wallet operation: [Success] with its value or [Failure] with its error.
 */
sealed class Result<out S, out E>

/**
 * Successful result of an operation, carrying its value.
 */
data class Success<S>(val value: S) : Result<S, Nothing>()
