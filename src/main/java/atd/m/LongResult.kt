/*
 * Exposes a single Long through value for implementers to return.
 */
package atd.m

/**
 * A result that carries a [Long] value.
 */
interface LongResult {
    val value: Long
}
