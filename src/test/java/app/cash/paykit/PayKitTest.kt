/*
 * Exercises helpers of the payment kit directly. It checks how the default Moshi setup writes and
 * reads PiiString and Instant values, how safeStart behaves when a thread starts or cannot start,
 * and how far the log history grows. A logger stub records only error calls, so safeStart's
 * reports can be asserted.
 */
package app.cash.paykit

import app.cash.paykit.core.android.safeStart
import app.cash.paykit.core.models.pii.PiiString
import app.cash.paykit.core.network.MoshiProvider
import app.cash.paykit.logging.CashAppLogEntry
import app.cash.paykit.logging.CashAppLogger
import app.cash.paykit.logging.CashAppLoggerHistory
import com.squareup.moshi.Types
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PayKitTest {
  /**
   * Each logError call is kept as its message and throwable; verbose and warning calls are
   * dropped.
   */
  private val errors = mutableListOf<Pair<String, Throwable?>>()
  private val logger = object : CashAppLogger {
    override fun logVerbose(tag: String, msg: String) {}
    override fun logWarning(tag: String, msg: String) {}
    override fun logError(tag: String, msg: String, throwable: Throwable?) {
      errors += msg to throwable
    }
  }

  /**
   * An adapter for a list of nullable PiiString, taken from the default Moshi with redaction
   * switched on or off.
   */
  private fun piiList(redact: Boolean) = MoshiProvider.provideDefault(redact)
    .adapter<List<PiiString?>>(Types.newParameterizedType(List::class.java, PiiString::class.java))

  @Test
  fun moshiWritesPiiStringsAsClearTextOrFiltered() {
    val values = listOf(PiiString("4111 1111"), null)
    assertEquals("[\"4111 1111\",null]", piiList(false).toJson(values))
    // Redaction replaces the text with FILTERED when writing, while a null element stays null.
    assertEquals("[\"FILTERED\",null]", piiList(true).toJson(values))
    // Both read back the text received.
    assertEquals("[4111 1111, null]", piiList(true).fromJson("[\"4111 1111\",null]").toString())
    assertEquals("[4111 1111, null]", piiList(false).fromJson("[\"4111 1111\",null]").toString())
  }

  @Test
  fun moshiReadsAndWritesInstantsAsRfc3339Text() {
    val adapter = MoshiProvider.provideDefault().adapter(Instant::class.java)
    val instant = Instant.parse("2024-05-06T07:08:09.500Z")
    assertEquals("\"2024-05-06T07:08:09.500Z\"", adapter.toJson(instant))
    // Reading accepts an offset and a shorter fraction, so 09:08:09.5+02:00 is the same instant as
    // 07:08:09.500Z.
    assertEquals(instant, adapter.fromJson("\"2024-05-06T09:08:09.5+02:00\""))
    // JSON null maps both ways without an error.
    assertEquals("null", adapter.toJson(null))
    assertNull(adapter.fromJson("null"))
  }

  @Test
  fun safeStartStartsTheThread() {
    val ran = CountDownLatch(1)
    var failed = false
    Thread { ran.countDown() }.safeStart("not started", logger) { failed = true }
    assertTrue(ran.await(5, TimeUnit.SECONDS))
    assertFalse(failed)
    assertTrue(errors.isEmpty())
  }

  @Test
  fun safeStartLogsAndCallsOnErrorWhenTheThreadCannotStart() {
    // A thread that has already run and been joined can't start again, so Thread.start throws
    // IllegalThreadStateException inside safeStart.
    val thread = Thread {}.apply { start(); join() }
    var failed = false
    thread.safeStart("not started", logger) { failed = true }
    assertTrue(failed)
    assertEquals("not started", errors.single().first)
    assertTrue(errors.single().second is IllegalThreadStateException)
  }

  @Test
  fun historyKeepsAtMostItsMaximumDroppingTheOldest() {
    val history = CashAppLoggerHistory()
    // 0..5000 is 5001 entries; expecting all but the first means the history holds 5000 and drops
    // the oldest.
    val entries = (0..5000).map { CashAppLogEntry(4, "CashAppPay", "entry $it") }
    entries.forEach(history::log)
    // The history list is private, so it is read by reflection; renaming that field breaks this
    // test.
    val kept = CashAppLoggerHistory::class.java.getDeclaredField("history")
      .apply { isAccessible = true }.get(history)
    assertEquals(entries.drop(1), kept)
  }
}
