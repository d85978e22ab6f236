/*
 * Supplies React Native with a new PiaBridgeModule for each ReactApplicationContext it is given,
 * and with no view managers, since the module only exposes methods that JS reaches under its
 * getName.
 */
package otg.thonhotel

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the card payment module with React Native. It is added by hand in MainApplication.
 */
class PiaBridgePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(PiaBridgeModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
