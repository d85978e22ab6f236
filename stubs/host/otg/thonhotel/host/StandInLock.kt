// Stand-in for the door locks (devices that can't be had here): BLE locks that answer the app's
// GATT client through Robolectric's Bluetooth shadows, and decide by checking what they are sent.
package otg.thonhotel.host

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.robolectric.Shadows

/**
 * One lock of the site: one GATT service with a protocol-info/indication characteristic (B6E60002)
 * and a write characteristic (B6E60003). It answers the protocol info (a Bluenet lock only once the
 * app protocol is activated), takes the key's IDD and token (02...), sends a nonce (03...), takes
 * the signed nonce (04...), decrypts it with the cipher key it shares with the site's keys and
 * answers 05 with its result (0x00 opened when IDD, token and nonce match, else 0x20 refused) and
 * the audit record of the opening (TLV C1), then lets go of the link. A [dropsMidway] lock breaks
 * the link right after the IDD and token; a [garbles] lock answers the signed nonce with a reply
 * that is not 05 and keeps the link. [auditTrail] keeps each opening it saw; a lock that
 * does not [keepsAudit] answers its result alone.
 */
class StandInLock(
    val address: String,
    private val bluenet: Boolean,
    private val dropsMidway: Boolean = false,
    private val keepsAudit: Boolean = true,
    private val garbles: Boolean = false
) {
  val auditTrail = mutableListOf<String>()
  private val info = BluetoothGattCharacteristic(INFO, BluetoothGattCharacteristic.PROPERTY_READ or
      BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ)
  private val write = BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
      BluetoothGattCharacteristic.PERMISSION_WRITE)
  private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
    info.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
    addCharacteristic(info)
    addCharacteristic(write)
  }

  /** A new GATT connection of the app to this lock: the lock comes in range a moment later. */
  @Suppress("DEPRECATION")
  private fun attach(gatt: BluetoothGatt) {
    val shadow = Shadows.shadowOf(gatt)
    val app = shadow.gattCallback
    var idOk = false
    var idd = ByteArray(4)
    var nonce: ByteArray? = null
    info.value = if (bluenet) null else hex(PROTOCOL_INFO)
    shadow.addDiscoverableService(service)
    shadow.allowCharacteristicNotification(info)
    fun indicate(value: ByteArray) = later { app.onCharacteristicChanged(gatt, info, value) }
    fun received(bytes: ByteArray) {
      when {
        bluenet && bytes.contentEquals(hex(ACTIVATE)) -> info.value = hex(PROTOCOL_INFO + INSTALLATION_TLVS)
        bytes.firstOrNull() == 0x02.toByte() -> {
          idOk = bytes.copyOfRange(1, bytes.size).contentEquals(hex(IDD_AND_TOKEN))
          idd = bytes.copyOfRange(1, minOf(5, bytes.size))
          if (dropsMidway) later { shadow.notifyDisconnection(address) }
          else indicate(byteArrayOf(0x03) + ByteArray(16).also { SecureRandom().nextBytes(it); nonce = it })
        }
        garbles && bytes.firstOrNull() == 0x04.toByte() -> indicate(byteArrayOf(0x06))
        bytes.firstOrNull() == 0x04.toByte() -> {
          val signed = bytes.copyOfRange(1, bytes.size)
          val ok = idOk && signed.size == 16 && nonce?.contentEquals(decrypt(signed)) == true
          val result: Byte = if (ok) 0x00 else 0x20
          val record = byteArrayOf(result) + idd +
              java.nio.ByteBuffer.allocate(4).putInt((System.currentTimeMillis() / 1000).toInt()).array() +
              ByteArray(11 - idd.size)
          auditTrail += hexOf(record)
          println("lock $address: ${if (ok) "opened" else "refused"} the key, audit ${hexOf(record)}")
          indicate(byteArrayOf(0x05, result) + if (keepsAudit) byteArrayOf(0xC1.toByte(), 0x10) + record else ByteArray(0))
          later { shadow.notifyDisconnection(address) }
        }
      }
    }
    shadow.setGattCallback(object : BluetoothGattCallback() {
      override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
          app.onConnectionStateChange(g, status, newState)
      override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
      override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
          app.onCharacteristicRead(g, c, value, status)
      override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
          app.onDescriptorWrite(g, d, status)
      override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
        app.onCharacteristicWrite(g, c, status)
        if (c.uuid == WRITE) received(shadow.latestWrittenBytes)
      }
    })
    later { shadow.notifyConnection(address) }
  }

  private fun decrypt(data: ByteArray): ByteArray = Cipher.getInstance("AES/CBC/NoPadding").run {
    init(Cipher.DECRYPT_MODE, SecretKeySpec(hex(CIPHER_KEY), "AES"), IvParameterSpec(ByteArray(16)))
    doFinal(data)
  }

  companion object {
    val SERVICE: UUID = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17")
    val INFO: UUID = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17")
    val WRITE: UUID = UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17")
    val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /** The site's secrets, shared with the keys it issues (see README): IDD 0000002A + token. */
    const val IDD_AND_TOKEN = "0000002AA1A2A3A4A5A6A7A8A9AAABAC"
    const val CIPHER_KEY = "2B7E151628AED2A6ABF7158809CF4F3C"
    const val SESSION_KEY = "000102030405060708090A0B0C0D0E0F"
    const val INSTALLATION_ID = "1122334455667788"
    const val UNIT_ID = "00000101"

    /** Protocol version 01, firmware 0100; a Bluenet lock adds its installation (C0) and unit (C1). */
    const val PROTOCOL_INFO = "010100"
    const val INSTALLATION_TLVS = "C008" + INSTALLATION_ID + "C104" + UNIT_ID
    const val ACTIVATE = "C00101"

    /** The locks at 0C:1A:00:00:00:01 (legacy), :02 (Bluenet), :03 (legacy, breaks the link midway). */
    fun install(context: Context, locks: List<StandInLock> = listOf(StandInLock("0C:1A:00:00:00:01", false),
        StandInLock("0C:1A:00:00:00:02", true), StandInLock("0C:1A:00:00:00:03", false, dropsMidway = true))
    ): List<StandInLock> {
      val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
      for (lock in locks) Shadows.shadowOf(adapter.getRemoteDevice(lock.address)).setGattConnectionInterceptor { lock.attach(it) }
      return locks
    }

    fun later(action: () -> Unit) {
      Handler(Looper.getMainLooper()).post(action)
    }

    fun hex(text: String) = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    fun hexOf(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }
  }
}
