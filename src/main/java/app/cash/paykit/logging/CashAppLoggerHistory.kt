/*
 * Keeps log entries in arrival order and drops the oldest whenever more than MAX_SIZE are held.
 */
package app.cash.paykit.logging

import java.util.LinkedList

class CashAppLoggerHistory {
  private val history = LinkedList<CashAppLogEntry>()

  fun log(entry: CashAppLogEntry) {
    history.add(entry)
    if (history.size > MAX_SIZE) {
      history.removeFirst()
    }
  }

  companion object {
    private const val MAX_SIZE = 5_000
  }
}
