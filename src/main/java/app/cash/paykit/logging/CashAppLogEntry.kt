/*
 * Holds one log record with value equality over level, tag, message and throwable, so two entries
 * built from the same arguments compare equal and hash alike.
 */
package app.cash.paykit.logging

class CashAppLogEntry(
  private val level: Int,
  private val tag: String,
  private val msg: String,
  private val throwable: Throwable? = null,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CashAppLogEntry) return false

    if (level != other.level) return false
    if (tag != other.tag) return false
    if (msg != other.msg) return false
    // Throwables compare with their own equals, which is identity unless a subclass overrides it.
    // So two separately created but identical exceptions make entries unequal.
    if (throwable != other.throwable) return false

    return true
  }

  override fun hashCode(): Int {
    var result = level.hashCode()
    result = 31 * result + tag.hashCode()
    result = 31 * result + msg.hashCode()
    // A null throwable adds 0, matching equals treating two null throwables as equal.
    result = 31 * result + (throwable?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "CashAppLogEntry(level=$level, tag=$tag, msg=$msg, throwable=$throwable)"
  }
}
