/*
 * Feeds hex commands to JustinProtocolLayer and checks its hex replies, whose first byte is a
 * status: 00 for done, 01 for rejected in this state or malformed, and 02 for not found or not
 * permitted. An anonymous JustinHceBase supplies the key data and collects session results. The
 * flag sent with each command says whether it comes inside a secure session.
 */
package com.oblevex.justinmobile.obscured

import android.os.Bundle
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.hce.JustinHceBase
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import otg.thonhotel.SaltoJustInTest.Companion.KEY
import otg.thonhotel.host.StandInLock
import otg.thonhotel.host.StandInLock.Companion.hex

@RunWith(RobolectricTestRunner::class)
class JustinProtocolLayerTest {
  private val results = ArrayList<JustinResult>()
  /**
   * The two trailing entries also carry the tags' values, so reading tag 16 yields 0606; setting
   * keyData to null makes the key lookup find nothing.
   */
  private var keyData: String? = KEY + "D00504D6020606" + "D0050CD7020707" // 16 readable only, 17 read/write

  /** The running HCE service, as the SDK reaches it. */
  private val service = object : JustinHceBase() {
    // keyData is read at each lookup, so changing it mid-test affects the next OPEN.
    override val keyRetrieverObscured = KeyRetriever { keyData?.let { DigitalKey(it) } }
    override val resultCallbackObscured = ResultCallback { results += it }
    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?) = ByteArray(0)
    override fun onDeactivated(reason: Int) {}
  }
  private val output = OutputInstance()
  /**
   * output gathers each session's result until finishSession passes it to resultCallbackObscured.
   */
  private val layer = JustinProtocolLayer(SimulatedStateCoordinator(), output)

  private fun send(command: String, session: Boolean = true) = layer.processCommand(hex(command), session).toHex()

  /**
   * An OPEN is first byte 00, then TLV C1 of 8 bytes with the installation id, then TLV C2 of 4
   * bytes with the unit id.
   */
  private fun open() = send("00C108${StandInLock.INSTALLATION_ID}C204${StandInLock.UNIT_ID}")

  @After
  fun rwModeOff() {
    // The R/W flag is static, so it is reset after each test to keep it from leaking into the next
    // one.
    JustinHceBase.isDigitalKeyInRWMode = false
  }

  @Test
  fun `commands are told by their first byte and checked for size`() {
    // An empty command, or an unknown first byte such as 07, throws instead of returning a status.
    assertThrows(JustinException::class.java) { send("") }
    assertThrows(JustinException::class.java) { send("0701") }
    assertEquals("01", send("0011223344")) // OPEN under 9 bytes
    assertEquals("01", send("020102")) // READ TAG is 2 bytes
    assertEquals("01", send("03")) // WRITE TAG needs its tag
    assertEquals("01", send("0100AA")) // CLOSE is 2 bytes
  }

  @Test
  fun `READY takes only OPEN, CONNECTED takes READ, WRITE and CLOSE, and CLOSE goes back to READY`() {
    assertEquals("01", send("0201"))
    // The first OPEN connects, and a second one while connected is rejected.
    assertEquals("00", open())
    assertEquals("01", open())
    // Tag 01 reads back the lock's IDD and token after the 00 status.
    assertEquals("00" + StandInLock.IDD_AND_TOKEN, send("0201"))
    // CLOSE returns to READY, where reads are rejected again.
    assertEquals("00", send("0100"))
    assertEquals("01", send("0201"))
    keyData = null
    assertEquals("02", open()) // no key for the lock: NOT_FOUND, yet CONNECTED
    assertEquals("01", open())
  }

  @Test
  fun `reads need READABLE, and READ_WITHOUT_SECURITY outside a session, secure tags are always read`() {
    open()
    // Outside a session only tag 14 reads, while tag 16 needs the session.
    assertEquals("000101", send("0214", session = false))
    assertEquals("01", send("0216", session = false))
    assertEquals("000606", send("0216"))
    assertEquals("02", send("0215"))
    assertEquals("02", send("0299"))
    // Tag 02, a secure tag, returns the cipher key even outside a session.
    assertEquals("00" + StandInLock.CIPHER_KEY, send("0202", session = false))
  }

  @Test
  fun `writes need WRITABLE, WRITE_WITHOUT_SECURITY outside a session, and R-W mode for other than audit and R-W enable`() {
    open()
    assertEquals("02", send("0317AA")) // R/W mode off
    assertEquals("01", send("0301AA")) // secure
    assertEquals("02", send("0316AA")) // not writable
    assertEquals("02", send("0399AA"))
    JustinHceBase.isDigitalKeyInRWMode = true
    send("0100")
    open()
    // With R/W mode on, tag 17 takes writes only inside a session, and the value AA written there
    // then reads back.
    assertEquals("01", send("0317AA", session = false))
    assertEquals("00", send("0317AA"))
    assertEquals("00AA", send("0217"))
  }

  @Test
  fun `the audit written is closed with the lock's result, which the session reports`() {
    open()
    assertThrows(JustinException::class.java) { send("030A") }
    // The audit goes to tag 0A as 00 followed by a 4-byte TLV C1, and it is accepted outside a
    // session.
    assertEquals("00", send("030A00C10411223344", session = false))
    // CLOSE carries the lock's result 20, and finishSession then reports it together with the
    // audit minus its leading byte.
    assertEquals("00", send("0120"))
    output.finishSession()
    assertEquals(listOf(JustinResult(0x20, "C10411223344")), results)
  }

  @Test
  fun `a legacy audit (29 bytes to the R-W enable tag) is kept as TLVs 2 and 1 behind the result`() {
    open()
    val legacy = "0102030405060708090A0B0C0D" + "101112131415161718191A1B1C1D1E1F"
    // Two bytes is not an accepted audit length, so the write throws.
    assertThrows(JustinException::class.java) { send("030B0102") }
    assertEquals("00", send("030B$legacy"))
    assertEquals("00", send("0105"))
    output.finishSession()
    // The first 13 bytes go under tag C2 (0D long) and the remaining 16 under tag C1 (10 long),
    // with CLOSE's 05 as the result.
    assertEquals(listOf(JustinResult(5, "C20D" + legacy.take(26) + "C110" + legacy.drop(26))), results)
  }
}
