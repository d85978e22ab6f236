// Stand-in for an NFC lock's reader (a device that can't be had here): finds the app's HCE service
// for the lock AID as Android does, and runs a lock's session against it through processCommandApdu.
package otg.thonhotel.host

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.cardemulation.HostApduService
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.robolectric.Robolectric
import org.xmlpull.v1.XmlPullParser
import otg.thonhotel.host.StandInLock.Companion.hex
import otg.thonhotel.host.StandInLock.Companion.hexOf

/**
 * A lock's NFC session: SELECT of the AID; a READ TAG before OPEN (expects GENERIC_ERROR 01); OPEN
 * with the site's installation (TLV 1) and unit (TLV 2) ids; then, in a session keyed with the
 * site's kN, READ TAG of [TAGS], WRITE TAG of its audit record into the audit tag (0A) and CLOSE
 * with its result: 0x00 when the key's IDD and token (tag 01) are the site's, else 0x20. The link
 * then ends (onDeactivated). Each exchange goes to [report] as text (session replies decrypted).
 */
class StandInReader(private val context: Context) {
  fun session(report: (String) -> Unit) {
    val service = Robolectric.buildService(findService()).create().get() as HostApduService
    fun send(name: String, apdu: ByteArray, open: (ByteArray) -> ByteArray = { it }): ByteArray {
      // A null answer fails here, although Android lets a service return null and reply later
      // through sendResponseApdu.
      val answer = service.processCommandApdu(apdu, null)
      val reply = if (answer.size > 2) open(answer.copyOfRange(0, answer.size - 2)) else ByteArray(0)
      report("$name -> ${hexOf(reply)} (${hexOf(answer.copyOfRange(answer.size - 2, answer.size))})")
      return reply
    }
    fun plain(name: String, command: ByteArray) = send(name, apdu(0x80, command))
    fun secured(name: String, command: ByteArray) = send("$name in session", apdu(0x84, seal(command)), ::unseal)
    send("SELECT", byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, 0x07) + hex(AID) + 0x00)
    plain("READ TAG 01 before OPEN", byteArrayOf(0x02, 0x01))
    val open = plain("OPEN", byteArrayOf(0x00) + hex("C108" + StandInLock.INSTALLATION_ID + "C204" + StandInLock.UNIT_ID))
    if (open.contentEquals(byteArrayOf(0x00))) {
      val read = TAGS.associateWith { secured("READ TAG %02X".format(it), byteArrayOf(0x02, it.toByte())) }
      val ok = read[0x01]?.contentEquals(byteArrayOf(0x00) + hex(StandInLock.IDD_AND_TOKEN)) == true
      val result: Byte = if (ok) 0x00 else 0x20
      val record = byteArrayOf(result) + hex(StandInLock.IDD_AND_TOKEN.take(8)) + ByteArray(11)
      secured("WRITE TAG 0A (audit)", byteArrayOf(0x03, 0x0A, result, 0xC1.toByte(), 0x10) + record)
      secured("CLOSE %02X".format(result), byteArrayOf(0x01, result))
    }
    service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS)
  }

  /** The service Android would bind for the AID: HOST_APDU_SERVICE in the manifest, AID in its aid-filter. */
  @Suppress("UNCHECKED_CAST")
  private fun findService(): Class<out Service> {
    val pm = context.packageManager
    // Android skips a service that does not require BIND_NFC_SERVICE and settles AIDs claimed by
    // several services by category; this lookup instead takes the first service whose meta-data
    // names the AID in any aid-filter.
    val found = pm.queryIntentServices(
        Intent(HostApduService.SERVICE_INTERFACE).setPackage(context.packageName), PackageManager.GET_META_DATA)
    for (info in found.map { it.serviceInfo }) {
      val xml = info.loadXmlMetaData(pm, HostApduService.SERVICE_META_DATA) ?: continue
      while (xml.next() != XmlPullParser.END_DOCUMENT) {
        if (xml.eventType == XmlPullParser.START_TAG && xml.name == "aid-filter" &&
            xml.getAttributeValue(ANDROID, "name").equals(AID, ignoreCase = true)) {
          return Class.forName(info.name) as Class<out Service>
        }
      }
    }
    error("no HCE service for AID $AID in the manifest")
  }

  private fun apdu(cla: Int, data: ByteArray) = byteArrayOf(cla.toByte(), 0x4A, 0x00, 0x00, data.size.toByte()) + data + 0x00

  private fun seal(data: ByteArray): ByteArray {
    val padded = (data + 0x80.toByte()).let { it + ByteArray((16 - it.size % 16) % 16) }
    return cipher(Cipher.ENCRYPT_MODE).doFinal(padded)
  }

  private fun unseal(data: ByteArray): ByteArray {
    val plain = cipher(Cipher.DECRYPT_MODE).doFinal(data)
    return plain.copyOfRange(0, plain.indexOfLast { it == 0x80.toByte() })
  }

  private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/NoPadding").apply {
    init(mode, SecretKeySpec(hex(StandInLock.SESSION_KEY), "AES"), IvParameterSpec(ByteArray(16)))
  }

  companion object {
    const val AID = "F04A555354494E"
    /** The key's IDD and token, cipher key, kN, office mode, and two general-purpose tags. */
    val TAGS = listOf(0x01, 0x02, 0x03, 0x0C, 0x14, 0x15)
    private const val ANDROID = "http://schemas.android.com/apk/res/android"
  }
}
