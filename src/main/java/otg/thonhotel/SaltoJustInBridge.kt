/*
 * Hands React Native the lock module, which unlocks over BLE and keeps the NFC key. open stores
 * the key and the connection; the connection's key requests go to retrieve, and its callback
 * settles the promise. setHceKey writes the key and the promise into companion fields that
 * JustInHceService reads, and onHceResult settles and clears that promise.
 */
package otg.thonhotel

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.oblevex.justinmobile.obscured.BleConnection
import com.oblevex.justinmobile.obscured.BleConnectionFactory
import com.oblevex.justinmobile.obscured.BluetoothDeviceInfo
import com.oblevex.justinmobile.obscured.KeyRetrievalCallback
import com.oblevex.justinmobile.obscured.KeyTagCodec
import com.oblevex.justinmobile.obscured.OperationResult
import com.oblevex.justinmobile.sdk.ble.IJustinBleDigitalKeyRetriever
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.common.UnlockingMode
import com.oblevex.justinmobile.sdk.common.UnlockingParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult
import org.json.JSONObject

/**
 * Registers the lock module with React Native. It is added by hand in MainApplication.
 */
class SaltoJustInBridge : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(SaltoJustInModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}

/**
 * Opens a lock over BLE with a digital key, and holds the key that the NFC service
 * (JustInHceService) hands to a lock. Promises resolve with the lock's result as JSON text
 * ({"opResult":0,"group":"ACCEPTED"}) and reject with the SDK's error code.
 */
class SaltoJustInModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), IJustinBleDigitalKeyRetriever {
  private val bleService by lazy { JustinBleService(reactApplicationContext.applicationContext) }
  private var connection: BleConnection? = null
  /**
   * open sets this before the connection starts, so retrieve can hand it out when the lock asks
   * for it.
   */
  private var bleKey: DigitalKey? = null

  override fun getName() = NAME

  /** The key for the lock the connection reached. */
  override fun retrieve(params: DigitalKeyRetrieveParams): DigitalKey = bleKey ?: throw JustinException(402)

  /**
   * Opens the lock at [address] ([isBluenet]: its protocol) with [keyData] (hex key tags) in
   * [unlockingMode] (STANDARD_MODE or OFFICE_MODE).
   */
  @ReactMethod
  fun open(keyData: String, address: String, isBluenet: Boolean, unlockingMode: String, promise: Promise) {
    try {
      // A JustinException from parsing the key, validating it or building the params rejects the
      // promise with its code before any connection is made.
      val key = DigitalKey(keyData)
      if (!key.isValid()) throw JustinException(402)
      // The mode name must match an UnlockingMode constant exactly, for example "OFFICE_MODE".
      val params = UnlockingParams.Builder().unlockingMode(UnlockingMode.valueOf(unlockingMode)).build()
      // applyUnlockingMode works on this same key object, which bleKey then holds, so retrieve
      // returns the object that applyUnlockingMode already changed.
      KeyTagCodec.applyUnlockingMode(key, params.unlockingMode)
      bleKey = key
      val lock = BleConnectionFactory.getConnection(
          reactApplicationContext, bleService, BluetoothDeviceInfo(address, isBluenet))
      connection = lock
      // The version is passed one-based: the enum's first constant, ordinal 0, goes as 1.
      lock.start(key, params.technologyVersion.ordinal + 1, object : KeyRetrievalCallback {
        override fun onEvent(result: OperationResult) = promise.resolve(toJson(result.justinResult!!))

        override fun retrieveKey(params: DigitalKeyRetrieveParams): DigitalKey = retrieve(params)

        // A failure that comes without an exception still rejects the promise, with code "400" and
        // a null message.
        override fun onFailure(error: JustinException?, digitalKey: DigitalKey?) =
            promise.reject((error?.errorCode ?: 400).toString(), error?.message)
      })
    } catch (e: JustinException) {
      promise.reject(e.errorCode.toString(), e.message)
    }
  }

  /** Stops the running open: the lock is let go and its result dropped. */
  @ReactMethod
  fun cancel() {
    // Does nothing when no open has run yet; otherwise it reaches only the most recent connection.
    connection?.cancel()
  }

  /**
   * Sets the key the NFC service gives to locks, or clears it ([keyData] null: resolves null). The
   * promise resolves with the result of the next lock session that uses the key (null when the
   * key is replaced first).
   */
  @ReactMethod
  fun setHceKey(keyData: String?, promise: Promise) {
    try {
      // Validation comes first, so an invalid key rejects the promise and leaves the previous key
      // and waiting promise as they were.
      if (keyData != null && !DigitalKey(keyData).isValid()) throw JustinException(402)
      // A promise still waiting from an earlier call resolves with null before it is replaced. For
      // example, with two valid keys k1 and k2, setHceKey(k1, p1) and then setHceKey(k2, p2)
      // resolve p1 with null, and p2 waits for the next session's result.
      hcePromise?.resolve(null)
      hceKey = keyData
      hcePromise = if (keyData == null) null else promise
      if (keyData == null) promise.resolve(null)
    } catch (e: JustinException) {
      promise.reject(e.errorCode.toString(), e.message)
    }
  }

  companion object {
    const val NAME = "SaltoJustInModule"

    /** The key data the NFC service hands out; null: none. */
    @Volatile var hceKey: String? = null
      private set
    @Volatile private var hcePromise: Promise? = null

    /** The result of a lock's NFC session, for JS. */
    fun onHceResult(result: JustinResult) {
      // The promise is cleared after it resolves, so a later session's result that comes before a
      // new setHceKey goes nowhere.
      hcePromise?.resolve(toJson(result))
      hcePromise = null
    }

    private fun toJson(result: JustinResult): String =
        JSONObject().put("opResult", result.opResult).put("group", OpResult.getGroup(result.opResult).name).toString()
  }
}
