/*
 * Checks what starting the app sets up, each test through a fresh Host. This covers the payment
 * SDK's theme and interface configuration, the network client, the registered React packages and
 * their order, and the launcher activity with its React root view. The last test shows the
 * soft-input module changing MainActivity's window only while the React context has a current
 * activity.
 */
package otg.thonhotel

import android.content.Intent
import android.content.res.Configuration
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.facebook.react.ReactRootView
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import com.facebook.react.shell.MainReactPackage
import eu.quamera.pia.PiaInterfaceConfiguration
import eu.quamera.pia.PiaSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.googlepay.ThonGooglePayPackage
import otg.thonhotel.host.ShadowReactDelegate

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class AppStartTest {
  /**
   * JUnit makes a new instance for each test, so every test starts with its own Host and activity.
   */
  private val host = Host()

  @Test fun startStylesThePaymentSdkAndRegistersThePackages() {
    val app = host.app
    // The expected colours are the app's resources, resolved against the application context.
    val theme = PiaSDK.themeForUIMode(Configuration.UI_MODE_NIGHT_UNDEFINED)!!
    assertEquals(ContextCompat.getColor(app, R.color.primary_text), theme.labelTextColor)
    assertEquals(ContextCompat.getColor(app, R.color.navigationColor), theme.toolbarColor)
    assertEquals(ContextCompat.getColor(app, R.color.button_background_color), theme.switchOnTintColor)
    val config = PiaInterfaceConfiguration.getInstance()
    // Card scanning and the save-card option stay enabled, and the save switch starts off.
    assertFalse(config.disableCardIO || config.isDisableSaveCardOption || config.isSaveCardSwitchDefault)
    assertNotNull(config.labelFont)
    // This checks identity, not equality: both settings hold the same font object.
    assertTrue(config.buttonFont === config.cardIOTextFont)
    // A client from the provider has no HTTP cache and uses React Native's cookie jar container.
    val client = OkHttpClientProvider.createClient()
    assertNull(client.cache)
    assertTrue(client.cookieJar is ReactCookieJarContainer)
    // This compares lists, so the packages must also come in this order.
    assertEquals(
        listOf(MainReactPackage::class, PiaBridgePackage::class, SaltoJustInBridge::class, SoftInputPackage::class,
            BelbeBexPackage::class, ThonGooglePayPackage::class),
        host.packages.map { it::class })
  }

  @Test fun mainActivityIsTheLauncherAndComesUp() {
    // Resolves which activity answers the launcher intent within the app's own package.
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.packageName)
    assertEquals(MainActivity::class.java.name,
        host.app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name)
    val content = host.mainActivity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
    // MainActivity's content holds a ReactRootView as its first child.
    assertTrue(content.getChildAt(0) is ReactRootView)
  }

  @Test fun softInputModeFollowsJsAndNeedsAnActivity() {
    host.call("SoftInputModule", "setAdjustPan")
    // Only the adjust bits are compared, because the mask drops the state bits of softInputMode.
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
        host.mainActivity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
    host.call("SoftInputModule", "setAdjustResize")
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        host.mainActivity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
    // Once the context has lost its host activity, setAdjustPan changes nothing and resize
    // remains.
    host.reactContext.onHostDestroy()
    host.call("SoftInputModule", "setAdjustPan")
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        host.mainActivity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
  }
}
