/*
 * Sets up the app process. It builds the React Native host from the autolinked packages plus
 * native bridges added by hand. On creation it initialises native libraries, crash reporting, Expo
 * lifecycle hooks, the Pia payment SDK's options and theme, and the HTTP client used by React
 * Native networking. Configuration changes are forwarded to Expo's dispatcher. setUpStyling builds
 * one payment theme from the app's colour resources and the bundled Lato font.
 */
package otg.thonhotel

import android.app.Application
import android.content.res.Configuration
import android.graphics.Typeface

import androidx.core.content.ContextCompat

import com.bugsnag.android.Bugsnag
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader

import eu.quamera.pia.PiaInterfaceConfiguration
import eu.quamera.pia.PiaSDK

import expo.modules.ApplicationLifecycleDispatcher

import otg.thonhotel.googlepay.ThonGooglePayPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        // Starts from the autolinked package list and appends the packages registered by hand, so
        // a bridge that is not added here is not reachable from JavaScript.
        override fun getPackages(): List<ReactPackage> =
            PackageList(this).packages.apply {
                add(PiaBridgePackage())
              add(SaltoJustInBridge())
              add(SoftInputPackage())
                add(BelbeBexPackage())
                add(ThonGooglePayPackage())
            }

        override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader must be initialised before anything loads React Native's native libraries, so this
    // step comes first.
    SoLoader.init(this, false)
      Bugsnag.start(this)
      ApplicationLifecycleDispatcher.onApplicationCreate(this)
      // These Pia options are set before any payment UI can open. Card scanning and the save-card
      // option both stay enabled.
      PiaInterfaceConfiguration.getInstance().disableCardIO = false
      PiaInterfaceConfiguration.getInstance().disableSaveCardOption = false
      setUpStyling()
      // Replaces React Native's default HTTP client factory, so network module clients are built
      // without a response cache.
      OkHttpClientProvider.setOkHttpClientFactory(OkHttpClientFactoryWithoutCache())
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
private fun setUpStyling() {
        // The font is read from the APK assets. A missing file makes createFromAsset throw, which
        // stops onCreate.
        val typeface = Typeface.createFromAsset(assets, "fonts/Lato-Regular.ttf")
        // Starts from the SDK's standard theme for the undefined night mode and overrides its
        // colours with app resources.
        val theme = PiaSDK.netsStandardThemeForUIMode(Configuration.UI_MODE_NIGHT_UNDEFINED, this)
        theme.setLabelTextColor(ContextCompat.getColor(this, R.color.primary_text))
        theme.setTextFieldTextColor(ContextCompat.getColor(this, R.color.primary_text))
        theme.setTextFieldBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.secondaryBackgroundColor
            )
        )
        theme.setButtonTextColor(ContextCompat.getColor(this, R.color.secondary_text))
        theme.setSwitchThumbColor(ContextCompat.getColor(this, R.color.secondary_text))
        theme.setSwitchOffTintColor(ContextCompat.getColor(this, R.color.dark_gray))
        theme.setSwitchOnTintColor(ContextCompat.getColor(this, R.color.button_background_color))
        theme.setToolbarItemsColor(ContextCompat.getColor(this, R.color.secondary_text))
        PiaInterfaceConfiguration.getInstance().setLabelFont(typeface)
        PiaInterfaceConfiguration.getInstance().buttonFont = typeface
        PiaInterfaceConfiguration.getInstance().setFieldFont(typeface)
        PiaInterfaceConfiguration.getInstance().cardIOButtonTextFont = typeface
        PiaInterfaceConfiguration.getInstance().cardIOTextFont = typeface
        theme.setCardIOTextColor(ContextCompat.getColor(this, R.color.secondary_text))
        theme.setCardIOBackgroundColor(ContextCompat.getColor(this, R.color.thirdBackgroundColor))
        // The save-card switch is offered but starts in the off position.
        PiaInterfaceConfiguration.getInstance().isSaveCardSwitchDefault = false
        theme.setTextFieldErrorColor(ContextCompat.getColor(this, R.color.colorError))
        theme.setTextFieldSuccessColor(ContextCompat.getColor(this, R.color.colorValid))
        theme.setToolbarColor(ContextCompat.getColor(this, R.color.navigationColor))
        theme.setToolbarTitleColor(ContextCompat.getColor(this, R.color.secondary_text))

        // Registers the customised theme under the same night mode it was built for.
        PiaSDK.setThemeForUIMode(theme, Configuration.UI_MODE_NIGHT_UNDEFINED)
    }
}
