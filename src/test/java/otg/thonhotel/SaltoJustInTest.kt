/*
 * Tests SaltoJustInModule through host.call and the promises it returns, against StandInLock for
 * BLE opens and StandInReader for NFC sessions. Results arrive as JSON with opResult and group.
 * Failures arrive as a code and message in the promise's error.
 */
package otg.thonhotel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.host.ShadowReactDelegate
import otg.thonhotel.host.StandInLock
import otg.thonhotel.host.StandInReader

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class SaltoJustInTest {
  private val accepted = """{"opResult":0,"group":"ACCEPTED"}"""

  /** BleConnectionFactory keeps its connections for the process: all BLE cases run on one app. */
  @Test
  fun `opens legacy and Bluenet locks over BLE through the bridge, and settles each failure with its code`() {
    val host = Host()
    val locks = StandInLock.install(host.app)
    // The lock number picks the default address ending (01, 02, 03), and only lock 2 passes true
    // as the fourth argument.
    fun open(key: String, lock: Int, mode: String = "STANDARD_MODE", address: String = "0C:1A:00:00:00:0$lock") =
        host.call("SaltoJustInModule", "open", key, address, lock == 2, mode).await()

    assertEquals(accepted, open(KEY, 1).value)
    assertEquals(accepted, open(KEY, 2, "OFFICE_MODE").value)
    assertEquals("""{"opResult":32,"group":"REJECTED"}""", open(OTHER_KEY, 1).value)
    // The first lock's audit has only the two opens that reached it: 00 for the accepted one and
    // 20, which is opResult 32 in hex, for OTHER_KEY.
    assertEquals(listOf("00", "20"), locks[0].auditTrail.map { it.take(2) })
    // A key cut off after its first tag header and a string that is not hex fail with the same
    // 402.
    assertEquals("402 Invalid digital key", open("C110ABCD", 1).error)
    assertEquals("402 Invalid digital key", open("not hex", 1).error)
    assertEquals("406 The lock disconnected", open(KEY, 3).error)
    // An address with no lock fails to connect (400), while lock 3 connects and then drops (406).
    assertEquals("400 Could not connect to the lock", open(KEY, 1, address = "nowhere").error)
  }

  @Test
  fun `a lock reader's NFC session reads the key set through the bridge, writes its audit, and its result reaches JS`() {
    val host = Host()
    val promise = host.call("SaltoJustInModule", "setHceKey", KEY)
    val seen = ArrayList<String>()
    // Each entry in seen is one reader exchange: the command, its response data and the status
    // word.
    StandInReader(host.app).session { seen += it }
    assertEquals(accepted, promise.await().value)
    // Tag 01 answers only 01 before OPEN. Once the session is open, it answers 00 plus the IDD and
    // token from KEY, and tags 02 and 03 likewise return its cipher and session keys.
    assertEquals(listOf(
        "SELECT ->  (9000)",
        "READ TAG 01 before OPEN -> 01 (9000)",
        "OPEN -> 00 (9000)",
        "READ TAG 01 in session -> 00${StandInLock.IDD_AND_TOKEN} (9000)",
        "READ TAG 02 in session -> 00${StandInLock.CIPHER_KEY} (9000)",
        "READ TAG 03 in session -> 00${StandInLock.SESSION_KEY} (9000)",
        "READ TAG 0C in session -> 02 (9000)",
        "READ TAG 14 in session -> 000101 (9000)",
        "READ TAG 15 in session -> 02 (9000)",
        "WRITE TAG 0A (audit) in session -> 00 (9000)",
        "CLOSE 00 in session -> 00 (9000)"), seen)

    // Setting the key to null resolves with null, and a new session's OPEN then answers 02 instead
    // of 00.
    assertEquals(null, host.call("SaltoJustInModule", "setHceKey", null).await().value)
    seen.clear()
    StandInReader(host.app).session { seen += it }
    assertEquals("OPEN -> 02 (9000)", seen.last())
  }

  companion object {
    /** A key of the stand-in site: its IDD and token, cipher key and kN, tag 14 readable, tag 15 writable. */
    const val KEY = "C110" + StandInLock.IDD_AND_TOKEN + "C210" + StandInLock.CIPHER_KEY + "C310" +
        StandInLock.SESSION_KEY + "D00514D4020101D00528D5020000"
    /**
     * Shares only its C310 entry with KEY and has no D0 entries; its form is accepted, and the
     * lock rejects it with opResult 32.
     */
    const val OTHER_KEY = "C1100000002BB1B2B3B4B5B6B7B8B9BABBBCC21000112233445566778899AABBCCDDEEFFC310" +
        StandInLock.SESSION_KEY
  }
}
