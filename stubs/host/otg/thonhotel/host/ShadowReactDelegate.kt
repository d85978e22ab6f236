// Stand-in for React Native's JS runtime (stubs/): Hermes is native code that cannot load on this
// JVM, so under Robolectric the root view is created and shown but no JS application is started.
package otg.thonhotel.host

import com.facebook.react.ReactDelegate
import com.facebook.react.ReactRootView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(value = ReactDelegate::class, isInAndroidSdk = false)
class ShadowReactDelegate {
  @RealObject private lateinit var delegate: ReactDelegate

  @Implementation
  fun loadApp(appKey: String) {
    // appKey is ignored here, while React Native's loadApp starts the application registered under
    // that key.
    val rootView = ReflectionHelpers.callInstanceMethod<ReactRootView>(delegate, "createRootView")
    ReflectionHelpers.setField(delegate, "mReactRootView", rootView)
  }
}
