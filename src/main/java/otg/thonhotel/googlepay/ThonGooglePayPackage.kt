/*
 * Registers the Google Pay pieces with React Native: one view manager for the button and one
 * native module for the readiness check. The module gets the application context for its payments
 * client.
 */
package otg.thonhotel.googlepay

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ThonGooglePayPackage: ReactPackage {
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(
      ThonGooglePayButtonManager()
    )
  }

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val nativeViewModules: MutableList<NativeModule> = ArrayList()
    nativeViewModules.add(
      ThonGooglePayModule(reactContext)
    )
    return nativeViewModules
  }
}
