/*
 * Exposes ThonGooglePayButton to React Native under the name RCTThonGooglePayButton and copies the
 * allowedPaymentMethods and radius props onto the view. After each batch of prop updates the view
 * is rebuilt through initialize, so the props take effect together rather than one at a time.
 */
package otg.thonhotel.googlepay

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = ThonGooglePayButtonManager.REACT_CLASS)
class ThonGooglePayButtonManager : SimpleViewManager<ThonGooglePayButton>() {
  override fun getName(): String {
    return REACT_CLASS
  }

  override fun createViewInstance(context: ThemedReactContext): ThonGooglePayButton {
    return ThonGooglePayButton(context)
  }

  /**
   * Runs after all props of an update have been applied, so initialize sees both the payment
   * methods and the radius.
   */
  override fun onAfterUpdateTransaction(view: ThonGooglePayButton) {
    super.onAfterUpdateTransaction(view)
    view.initialize()
  }

  /**
   * The array is kept as is and turned into JSON text when the button options are built.
   */
  @ReactProp(name = "allowedPaymentMethods")
  fun allowedPaymentMethods(view: ThonGooglePayButton, allowedPaymentMethods: ReadableArray) {
    view.allowedPaymentMethods = allowedPaymentMethods
  }

  @ReactProp(name = "radius")
  fun cornerRadius(view: ThonGooglePayButton, radius: Int) {
    view.cornerRadius = radius
  }

  companion object {
    const val REACT_CLASS = "RCTThonGooglePayButton"
  }
}
