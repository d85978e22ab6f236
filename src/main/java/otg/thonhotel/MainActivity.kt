package otg.thonhotel

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

/**
 * The launcher activity: hosts the React Native root view of the JS component "main".
 */
class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  // PHASE: written with the consents issue
  fun getConsents(userId: String, promise: com.facebook.react.bridge.Promise) =
      promise.reject("E_CONSENTS", "not yet")

  fun setConsents(items: ArrayList<Any?>, userId: String, promise: com.facebook.react.bridge.Promise) =
      promise.reject("E_CONSENTS", "not yet")
}
