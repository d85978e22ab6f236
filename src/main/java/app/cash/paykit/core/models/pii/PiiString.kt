/*
 * Wraps a personal-data string; printing or concatenating it yields the wrapped value.
 */
package app.cash.paykit.core.models.pii

/**
 * A string holding personal data; its text is the clear text.
 */
class PiiString(private val value: String) {
  override fun toString(): String = value
}
