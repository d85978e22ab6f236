/*
 * Runs LegacyBleConnection against Robolectric's Bluetooth shadows, with locks set up through
 * StandInLock or by device(), and checks the hex result or error code each run ends with. The last
 * test builds a two-state flow with FlowBuilder and drives a FlowContext by hand to pin down
 * handler order and the handling of invalid events.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.os.Handler
import android.os.Looper
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import otg.thonhotel.SaltoJustInTest.Companion.KEY
import otg.thonhotel.host.StandInLock
import otg.thonhotel.host.StandInLock.Companion.hex

@RunWith(RobolectricTestRunner::class)
class BleFlowTest {
  private val app = RuntimeEnvironment.getApplication()

  /** Runs a legacy connection to [address] with the site's key; the result bytes, or the error code. */
  private fun open(address: String): Any {
    // Set by exactly one callback; if neither fires during the pumping below, the !! fails the
    // test.
    var outcome: Any? = null
    LegacyBleConnection(app, JustinBleService(app), BluetoothDeviceInfo(address, false))
        .start(null, 1, object : KeyRetrievalCallback {
          override fun onEvent(result: OperationResult) { outcome = result.toBytes().toHex() }
          // Every key request is answered with the same test KEY.
          override fun retrieveKey(params: DigitalKeyRetrieveParams) = DigitalKey(KEY)
          override fun onFailure(error: JustinException?, digitalKey: DigitalKey?) { outcome = error!!.errorCode }
        })
    // The connection advances through work posted to the main looper, so the looper is idled until
    // an outcome arrives; the cap of 200 rounds makes a stalled run fail instead of hanging.
    repeat(200) { if (outcome == null) ShadowLooper.idleMainLooper() }
    return outcome!!
  }

  /** A device at [address] with [services] services whose protocol info reads [info]. */
  private fun device(address: String, services: Int, info: String) {
    // Instead of making a real connection, the device's GATT interceptor adds the services and
    // then reports the device connected.
    val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    Shadows.shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor { gatt ->
      val shadow = Shadows.shadowOf(gatt)
      repeat(services) {
        // Each service gets a UUID made from its index and one readable INFO characteristic
        // holding the bytes of info.
        shadow.addDiscoverableService(BluetoothGattService(UUID(0, it.toLong()), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
          addCharacteristic(BluetoothGattCharacteristic(StandInLock.INFO, BluetoothGattCharacteristic.PROPERTY_READ,
              BluetoothGattCharacteristic.PERMISSION_READ).apply { @Suppress("DEPRECATION") value = hex(info) })
        })
      }
      // Posted rather than sent inline, so the connected callback arrives after connectGatt has
      // returned.
      Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }
  }

  @Test
  fun `the lock's final reply gives its result, with the audit and the nonce's first 13 bytes when it sends one, and a malformed one fails with 406`() {
    // The lock without an audit answers with just 00, while the other answers with TLVs.
    StandInLock.install(app, listOf(StandInLock("0C:1A:00:00:00:04", false, keepsAudit = false), StandInLock("0C:1A:00:00:00:05", false)))
    assertEquals("00", open("0C:1A:00:00:00:04"))
    // The hex result is turned back into bytes and decoded as TLVs.
    val tlvs = TlvCodec().decode(hex(open("0C:1A:00:00:00:05") as String), 1)
    // Tag 1 is the 16-byte audit and tag 2 holds the 13 nonce bytes.
    assertEquals(listOf(1L to 16, 2L to 13), tlvs.map { it.tag to it.getLength() })
    StandInLock.install(app, listOf(StandInLock("0C:1A:00:00:00:08", false, garbles = true)))
    assertEquals(406, open("0C:1A:00:00:00:08")) // a reply that is not 05 ends the run
  }

  @Test
  fun `a lock with other than one service fails with 409, a malformed protocol info with 400, no address with 400 and no receiver left`() {
    // Two services where exactly one is needed gives 409.
    device("0C:1A:00:00:00:06", 2, "010100")
    assertEquals(409, open("0C:1A:00:00:00:06"))
    // Two info bytes instead of the three used above gives 400.
    device("0C:1A:00:00:00:07", 1, "0101")
    assertEquals(400, open("0C:1A:00:00:00:07"))
    val receivers = Shadows.shadowOf(app).registeredReceivers.size
    // An empty address also ends in 400.
    assertEquals(400, open(""))
    assertEquals(receivers, Shadows.shadowOf(app).registeredReceivers.size) // the failed run listens to nothing
  }

  @Test
  fun `events follow the transitions - event, exit then enter handlers, the last registration wins`() {
    val seen = ArrayList<String>()
    // IDLE goes to CONNECTED_WITH_SERVICES on connectedWithServices and back on disconnect. Two
    // entry handlers are registered for CONNECTED_WITH_SERVICES, and only the second, registered
    // last, may run.
    val flow = FlowBuilder.start(BleState.IDLE)
        .withStates(FlowBuilder.on(BleEvent.connectedWithServices).goTo(BleState.CONNECTED_WITH_SERVICES)
            .then(FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)))
        .withOptions(FlowOptions())
        .onEvent(BleEvent.connectedWithServices) { c: FlowEvent -> seen += "event in ${c.currentState}" }
        .onStateExit(BleState.IDLE) { _: FlowEvent -> seen += "exit" }
        .onState(BleState.CONNECTED_WITH_SERVICES) { _: FlowEvent -> seen += "stale" }
        .onState(BleState.CONNECTED_WITH_SERVICES) { c: FlowEvent -> seen += "enter ${c.currentState}" }
    val context = FlowContext()
    assertFalse(context.handleEvent(BleEvent.connectedWithServices)) // not started
    // Binds the context to the flow and sets it to the start state, IDLE.
    flow.onOperationStarted(true, context)
    // disconnect has no transition out of IDLE, so it is refused and no handler runs.
    assertFalse(context.handleEvent(BleEvent.disconnect))
    assertTrue(context.handleEvent(BleEvent.connectedWithServices))
    // The event handler runs first and sees the old state, then the old state's exit handler runs,
    // then the entry handler runs with the new state already current.
    assertEquals(listOf("event in IDLE", "exit", "enter CONNECTED_WITH_SERVICES"), seen)
    // Unlike handleEvent, notifyEvent throws for an event the current state can't take.
    assertThrows(InvalidEventException::class.java) { flow.notifyEvent(BleEvent.connectedWithServices, context) }
    flow.notifyEvent(BleEvent.disconnect, context)
    assertEquals(BleState.IDLE, context.currentState)
  }
}
