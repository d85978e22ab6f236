package atd.m

/**
 * A result that carries a [Long] value.
 */
interface CompletionEvent {
    val value: Long
}
