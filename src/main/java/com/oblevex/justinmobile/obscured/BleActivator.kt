/*
 * Runs a Bluetooth LE activation handshake as a state machine. handleIntent turns broadcasts from
 * the BLE service into flags and events, prepareFlow defines the transitions and onStart attaches
 * a handler to each state. After services are discovered, the app protocol is enabled by a write
 * and the protocol info characteristic is read. The parsed ProtocolInfo lets handleProtocolVersion
 * check the version, fetch the digital key and hand it to a version-specific pending flow.
 * Disconnects and bad responses go through handleError, which reads the error stored on
 * stateMachine; prepareFlow must run before onStart, whose listener!! would otherwise throw.
 */
package com.oblevex.justinmobile.obscured

import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.UUID

internal class BleActivator(
  context: Context, justinBleService: JustinBleService, justinBluetoothDevice: BluetoothDeviceInfo
) : AbstractKeyOperation(context, justinBleService, justinBluetoothDevice) {

  /** Logger.  */
  private val logger: ILogger = LoggerFactory.getLogger(BleActivator::class.java)

  /**
   * An intent without an action returns at once, and actions not listed fall to the empty else
   * branch.
   */
  override fun handleIntent(intent: Intent) {
    when (val action = intent.action ?: return) {
      JustinBleService.ACTION_GATT_CONNECTED -> {
        flags.isConnected = true
      }

      JustinBleService.ACTION_GATT_DISCONNECTED -> {
        flags.isConnected = false
        // Stop on disconnects.
        if (stateMachine.currentState !== BleState.IDLE) {
          logger.debug("ACTION_GATT_DISCONNECTED received")
          stateMachine.error = JustinException(406)
          stateMachine.handleEvent(BleEvent.disconnect)
        }
      }

      JustinBleService.ACTION_GATT_SERVICES_DISCOVERED -> {
        // Discovery only advances the flow while the operation is running and the link is marked
        // connected; in any other case it is just logged.
        if (flags.isRunning && flags.isConnected) {
          logger.info("\u04ff Connected with services, elapsed: " + ConnectionTimer.elapsedSeconds() + " sec")
          logger.debug("Triggering connectedWithServices when: " + stateMachine.currentState.description)
          stateMachine.handleEvent(BleEvent.connectedWithServices)
        } else {
          logger.warn("Triggered connectedWithServices when running: " + flags.isRunning + " and connected: " + flags.isConnected)
        }
      }

      JustinBleService.ACTION_DATA_AVAILABLE -> {
        val data = intent.getStringExtra(JustinBleService.EXTRA_DATA)
        logger.debug("Received data: " + (data ?: "nulls"))

        // Data is only interpreted while waiting for protocol info; a null payload or one shorter
        // than 6 characters becomes unexpectedResponse, which leads to handleError.
        if (stateMachine.currentState === BleState.READ_PROTOCOL_INFO) {
          if ((data == null) || (data.length < 6)) {
            stateMachine.handleEvent(BleEvent.unexpectedResponse)
            return
          }
          // A parse failure is turned into unexpectedResponse and yields null, so the block below
          // is skipped.
          val protocolInfo = try {
            ProtocolInfo(data, InstallationVersion.VERSION_BLE_2)
          } catch (ignored: Throwable) {
            stateMachine.handleEvent(BleEvent.unexpectedResponse)
            null
          }
          if (protocolInfo != null) {
            // Stored for handleProtocolVersion, which reads it again from stateMachine; only
            // version "01" fires receivedProtocolInfo.
            stateMachine.protocolInfo = protocolInfo
            if ("01" == protocolInfo.version) {
              stateMachine.handleEvent(BleEvent.receivedProtocolInfo)
            }
          }
        }
      }

      JustinBleService.ACTION_DATA_WRITE_FINISHED -> {
        // A finished write only counts right after the enable write; it moves the flow on to
        // reading protocol info.
        if (stateMachine.currentState === BleState.WRITE_APP_PROTOCOL) {
          stateMachine.handleEvent(BleEvent.readProtocolInfo)
        }
      }

      else -> {
        // ignore
      }
    }
  }



  /**
   * Both disconnect and unexpectedResponse are routed to handleError whatever the current state
   * is.
   */
  override fun onStart() {
    listener!!
      .onState(BleState.IDLE) { l: FlowContext -> this.noOpEnter(l) }
      .onEvent(BleEvent.disconnect) { l: FlowContext -> this.handleError(l) }
      .onEvent(BleEvent.unexpectedResponse) { l: FlowContext -> this.handleError(l) }
      .onStateExit(BleState.CONNECTING) { l: FlowContext -> this.noOpExit(l) }
      .onState(BleState.CONNECTED_WITH_SERVICES) { l: FlowContext ->
        this.onServicesDiscovered(
          l
        )
      }
      .onState(BleState.WRITE_APP_PROTOCOL) { l: FlowContext -> this.activateSbaps(l) }
      .onState(BleState.READ_PROTOCOL_INFO) { l: FlowContext -> this.requestVersionInfo(l) }
      .onState(BleState.HANDLE_PROTOCOL_VERSION) { l: FlowContext ->
        this.handleProtocolVersion(
          l
        )
      }
  }

  /**
   * Built once; later calls return early. Chain: IDLE to CONNECTED_WITH_SERVICES to
   * WRITE_APP_PROTOCOL to READ_PROTOCOL_INFO to HANDLE_PROTOCOL_VERSION, each on its event;
   * disconnect returns to IDLE from the last three, and unexpectedResponse from
   * READ_PROTOCOL_INFO.
   */
  override fun prepareFlow() {
    if (listener != null) {
      return
    }
    listener = FlowBuilder.start(BleState.IDLE).withStates(
      FlowBuilder.on(BleEvent.connectedWithServices).goTo(BleState.CONNECTED_WITH_SERVICES)
        .then(FlowBuilder.on(BleEvent.writeAppProtocol).goTo(BleState.WRITE_APP_PROTOCOL)
          .then(FlowBuilder.on(BleEvent.readProtocolInfo).goTo(BleState.READ_PROTOCOL_INFO)
            .then(FlowBuilder.on(BleEvent.receivedProtocolInfo).goTo(BleState.HANDLE_PROTOCOL_VERSION)
              .then(
                FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
              ),
              FlowBuilder.on(BleEvent.unexpectedResponse).goTo(BleState.IDLE),
              FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
            ),
            FlowBuilder.on(BleEvent.disconnect).goTo(BleState.IDLE)
          ),
        )
    ).withOptions(FlowOptions())
  }

  /**
   * Once the services have been discovered, posts the event that activates the app protocol.
   *
   * @param flowContext Flow context.
   */
  private fun onServicesDiscovered(flowContext: FlowContext) {
    logger.debug("onServicesDiscovered")
    flowContext.handleEvent(BleEvent.writeAppProtocol)
  }

  /**
   * With code 406 the current digital key is passed on only when pendingFlow is active, with 409
   * it always is, and other codes pass null; with no stored error, code 400 is used.
   */
  private fun handleError(l: FlowContext) {
    val exception = stateMachine.error
    if (exception != null) {
      var keepKey = false
      var digitalKey: DigitalKey? = null
      when (exception.errorCode) {
        406 -> {
          keepKey = pendingFlow?.isActive == true
          if (keepKey) {
            digitalKey = this.digitalKey
          }
        }

        409 -> {
          keepKey = true
          digitalKey = this.digitalKey
        }

        else -> {}
      }
      finishExecution(exception, true, digitalKey)
    } else {
      finishExecution(
        JustinException(400),
        true
      )
    }
  }

  private fun noOpExit(l: FlowContext) {
  }

  private fun noOpEnter(l: FlowContext) {
  }

  /**
   * Handles received version response, checks whether it's valid and delegates if that it's.
   *
   * @param flowContext Blackboard to get event info.
   */
  private fun handleProtocolVersion(flowContext: FlowContext) {
    // Exactly one supported GATT service is required; zero, several or null gives code 409 and a
    // disconnect.
    val services = bleService.supportedGattServices
    if ((services == null) || (services.size != 1)) {
      flowContext.error = JustinException(409)
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    val protocolInfo = stateMachine.protocolInfo
    logger.debug("Handle protocol version. Device version: " + protocolInfo?.version)
    unregisterReceiver()
    val versionOfDevice = stateMachine.protocolInfo?.version
    // A missing, empty or version unsupported by ReceiverOptions.isSupported ends with code 412.
    if ((versionOfDevice == null) || versionOfDevice.isEmpty() || !ReceiverOptions.isSupported(
        versionOfDevice
      )
    ) {
      logger.debug("Error managing received version")
      val exception = JustinException(412)
      flowContext.error = exception
      logger.warn(exception.message ?: "null")
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    logger.debug("Finished Bluetooth Low Energy initialization")

    // The key is looked up by the installation and unit ids from the protocol info; a null
    // protocol info also gives a null key, which ends with code 402.
    this.digitalKey = stateMachine.protocolInfo?.let {
      internalCallback.retrieveKey(
        DigitalKeyRetrieveParams(
          it.installationInfo?.installationId, it.installationInfo?.unitId
        )
      )
    }

    if (digitalKey == null) {
      logger.debug("Got null digital key")
      flowContext.error = JustinException(402)
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }

    // The pending flow is chosen by device version; if none is built, a disconnect is posted
    // without setting an error here.
    pendingFlow = ReceiverOptions.buildPendingFlow(
      stateMachine.protocolInfo!!.version,
      context, bleService, internalCallback, flags
    )

    if (pendingFlow == null) {
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    pendingFlow!!.onKeyReady(digitalKey!!)
  }

  /**
   * Activates the app protocol by writing to its enable characteristic.
   *
   * @param flowContext Flow context to post a disconnect if needed.
   */
  private fun activateSbaps(flowContext: FlowContext) {
    // Posts a disconnect when there is not exactly one service, without setting an error code.
    val services = bleService.supportedGattServices
    if ((services == null) || (services.size != 1)) {
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    // The write carries one TLV with tag 0 and value 0x01, using the Private class and Primitive
    // form from Tlv's two-argument constructor.
    val initialWriteCharacteristic = services[0]
      .getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"))
    val tlv = Tlv(0, byteArrayOf(0x01))
    initialWriteCharacteristic.setValue(TlvCodec().encode(listOf(tlv)))
    // A write the service rejects posts a disconnect; an accepted one waits for
    // ACTION_DATA_WRITE_FINISHED in handleIntent.
    if (!bleService.writeCharacteristic(initialWriteCharacteristic)) {
      logger.debug("Write failed, calling disconnect")
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    logger.debug("SBAPS successfully activated: JustIN Mobile")
  }

  /**
   * Requests version info. This is a separate event to have some control of whether version info
   * has been received or not.
   *
   * @param flowContext Flow context to post error if needed.
   */
  private fun requestVersionInfo(flowContext: FlowContext) {
    val services = bleService.supportedGattServices
    if ((services == null) || (services.size != 1)) {
      flowContext.error = JustinException(409)
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }
    // Send the request for protocol info
    val protocolInfoReadCharacteristic = services[0]
      .getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"))
    // Only the read request is sent here; the response arrives later as ACTION_DATA_AVAILABLE and
    // is parsed in handleIntent.
    if (!bleService.readCharacteristic(protocolInfoReadCharacteristic)) {
      logger.debug("Read failed, calling disconnect")
      flowContext.handleEvent(BleEvent.disconnect)
      return
    }

    logger.debug("Version info successfully read")
  }
}
