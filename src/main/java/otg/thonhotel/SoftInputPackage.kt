/*
 * Registers SoftInputModule with React Native and adds no view managers. MainApplication adds this
 * package to its list by hand. A new module instance is created for each React context passed in.
 */
package otg.thonhotel

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SoftInputPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = mutableListOf<NativeModule>()
        modules.add(SoftInputModule(reactContext))
        return modules
    }
}
