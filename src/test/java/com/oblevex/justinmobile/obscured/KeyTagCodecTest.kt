/*
 * Checks KeyTagCodec and the TLV layer beneath it. The key data string KEY is parsed into a map
 * from TagId to FileRecord, rebuilt into hex through DigitalKey, and refused with error code 402
 * when malformed. The unlocking mode is applied to a key after it is built, and it adds or drops a
 * tag that encoding leaves out. The last test drives TlvCodec directly with BER class, form, long
 * tag numbers and long lengths.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.FileRecord.AccessRight.READABLE
import com.oblevex.justinmobile.obscured.FileRecord.AccessRight.READ_WITHOUT_SECURITY
import com.oblevex.justinmobile.obscured.FileRecord.AccessRight.WRITABLE
import com.oblevex.justinmobile.obscured.FileRecord.AccessRight.WRITE_WITHOUT_SECURITY
import com.oblevex.justinmobile.sdk.common.UnlockingMode
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import otg.thonhotel.SaltoJustInTest.Companion.KEY
import otg.thonhotel.host.StandInLock.Companion.hex

@RunWith(RobolectricTestRunner::class)
class KeyTagCodecTest {
  /**
   * Builds a one-byte tag id, so tag(0x14) is the key under which the map holds tag 0x14.
   */
  private fun tag(n: Int) = TagId(byteArrayOf(n.toByte()))

  @Test
  fun `parses the required tags as secure, general-purpose tags with their rights, and seeds the writable tags`() {
    // plus a general-purpose tag nesting the audit tag, and a top-level office-mode tag: both ignored
    val tags = KeyTagCodec.parseKeyTags(hex(KEY + "D00414CA0199" + "CC0101"))
    assertArrayEquals(hex("000102030405060708090A0B0C0D0E0F"), tags[tag(3)]!!.rawData)
    assertTrue(tags[tag(1)]!!.secure && tags[tag(1)]!!.accessRights!!.isEmpty())
    // Rights keep the order the codec gives them: parsed tag 0x14 lists READ_WITHOUT_SECURITY
    // before READABLE, while the seeded tags below list WRITABLE first.
    assertEquals(listOf(READ_WITHOUT_SECURITY, READABLE), tags[tag(0x14)]!!.accessRights)
    assertFalse(tags[tag(0x14)]!!.secure)
    assertEquals(listOf(WRITE_WITHOUT_SECURITY, WRITABLE), tags[tag(0x15)]!!.accessRights)
    // Tags 0x0A and 0x0B are added by the parser with empty raw data and both write rights.
    for (seeded in listOf(0x0A, 0x0B)) {
      assertEquals(0, tags[tag(seeded)]!!.rawData.size)
      assertEquals(listOf(WRITABLE, WRITE_WITHOUT_SECURITY), tags[tag(seeded)]!!.accessRights)
    }
    // The office-mode tag appended at the top level is not kept, because applyUnlockingMode is
    // what sets tag 0x0C, not parsing.
    assertNull(tags[tag(0x0C)])
    // The seven entries include the two seeded tags, and the nested audit tag adds none.
    assertEquals(7, tags.size)
    // toString is the tag and the data in hex, joined by a dash, and null rights add nothing to
    // it.
    assertEquals("01-2A", FileRecord(tag(1), byteArrayOf(0x2A), null, true).toString()) // no rights given
    // Equality compares content, so two records holding separate but equal byte arrays are equal.
    assertEquals(FileRecord(tag(1), byteArrayOf(0x2A), null, true), FileRecord(tag(1), byteArrayOf(0x2A), null, true))
  }

  @Test
  fun `key data without a required tag, with a broken TLV or not hex is refused with 402`() {
    // There are four refusals: KEY cut just before its C310 element, KEY missing its last byte, a
    // lone tag byte with no length, and text that is not hex. Each input is the assertion message,
    // so a failure names it.
    for (data in listOf(KEY.substring(0, KEY.indexOf("C310")), KEY.dropLast(2), "C1", "XYZ0")) {
      assertEquals(data, 402, assertThrows(JustinException::class.java) { DigitalKey(data) }.errorCode)
    }
  }

  @Test
  fun `encodes sorted back to the key data, without the writable and office-mode tags`() {
    // Moves the D00514D4020101 element to the front. Encoding still returns exactly KEY, so
    // buildHexData writes tags in sorted order, not in arrival order.
    val key = DigitalKey("D00514D4020101" + KEY.replace("D00514D4020101", ""))
    // After office mode the key holds tag 0x0C with value 01, yet the encoded text equals KEY.
    // Neither that tag nor the seeded writable tags are written.
    KeyTagCodec.applyUnlockingMode(key, UnlockingMode.OFFICE_MODE)
    assertEquals(KEY, key.buildHexData())
    assertEquals(listOf(READABLE), key.getKeyTag(tag(0x0C))!!.accessRights)
    assertArrayEquals(byteArrayOf(0x01), key.getKeyTag(tag(0x0C))!!.rawData)
    val standard = DigitalKey(KEY).also { KeyTagCodec.applyUnlockingMode(it, UnlockingMode.STANDARD_MODE) }
    assertNull(standard.getKeyTag(tag(0x0C)))
  }

  @Test
  fun `a key is valid with a 16-byte token and a non-empty cipher key`() {
    assertTrue(DigitalKey(KEY).isValid())
    // Shortening the token value by one byte, or emptying the cipher key, makes a key that still
    // parses but is not valid.
    assertFalse(DigitalKey(KEY.replace("C1100000002AA1A2A3A4A5A6A7A8A9AAABAC", "C17439BA5CD7C35C685292FEC1039B9309")).isValid())
    assertFalse(DigitalKey(KEY.replace("C2102B7E151628AED2A6ABF7158809CF4F3C", "C200")).isValid())
  }

  @Test
  fun `TLVs keep class, form, long tag numbers and long lengths`() {
    val value = ByteArray(200) { it.toByte() }
    val encoded = TlvCodec().encode(listOf(Tlv(0x21, value), Tlv(TlvTagClass.Application, EncodingForm.Constructed, 5, byteArrayOf(7))))
    // Tag number 0x21 is above 30, so it takes the long form, DF then 21. The value has 200 = 0xC8
    // bytes, which is over 127, so the length is 81 (one length byte follows) and then C8.
    assertEquals("DF2181C8", encoded.copyOfRange(0, 4).toHex())
    // The first element fills 2 tag + 2 length + 200 value = 204 bytes, so the second starts at
    // 204. Its 65 is application class 0x40 plus constructed 0x20 plus tag 5, followed by length
    // 01 and value 07.
    assertEquals("650107", encoded.copyOfRange(204, 207).toHex())
    val decoded = TlvCodec().decode(encoded)
    // Tag numbers come back as Long.
    assertEquals(listOf(0x21L, 5L), decoded.map { it.tag })
    assertArrayEquals(value, decoded[0].value)
    assertEquals(TlvTagClass.Application to EncodingForm.Constructed, decoded[1].tlvClass to decoded[1].contentType)
    // A length of 05 with only one value byte left overruns the input and is refused.
    assertThrows(IllegalArgumentException::class.java) { TlvCodec().decode(hex("C105AA")) }
  }
}
