/*
 * Tests the 3-D Secure device parameters on Robolectric. Each one is built on the test
 * application, and its getDeviceData result is compared with a Success holding the expected value
 * or a Failure with its reason. Each test first arranges what its parameter reads: StatFs stats,
 * the default time zone, the telephony feature flag, SDK_INT, the Wi-Fi permission, and
 * ShadowSimTelephony for a SIM that has a carrier name and MMS user agent. Global state that a
 * test changes is restored in finally blocks.
 */
package threeds.deviceparams

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import atd.m.PackageNameParameter
import atd.m.TimeZoneOffset
import atd.storage.TotalStorageParameter
import atd.telephony.CarrierNameParameter
import atd.telephony.MmsUserAgentParameter
import atd.telephony.SimCardParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Success
import java.util.TimeZone
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.util.ReflectionHelpers

/** A SIM whose carrier name and MMS user agent are known, which Robolectric's own shadow can't set. */
@Implements(TelephonyManager::class)
class ShadowSimTelephony : ShadowTelephonyManager() {
  /**
   * Only these two getters are overridden; everything else keeps ShadowTelephonyManager's
   * behaviour.
   */
  @Implementation fun getSimSpecificCarrierIdName(): CharSequence = "Telia"
  @Implementation fun getMmsUserAgent(): String = "thon-mms/1"
}

@RunWith(RobolectricTestRunner::class)
class DeviceParametersTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Toggles FEATURE_TELEPHONY, which the telephony parameters must check before they read
   * TelephonyManager.
   */
  private fun telephony(present: Boolean) =
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, present)

  @Test
  fun packageNameIsTheApplicationsPackage() {
    assertEquals(Success.StringValue("otg.thonhotel"), PackageNameParameter(app).getDeviceData())
  }

  @Test
  fun totalStorageIsTheSizeOfTheDataPartition() {
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300)
    // The arguments are total, free and available blocks, so total storage is 1000 blocks times
    // the shadow's block size.
    assertEquals(Success.LongValue(1000L * ShadowStatFs.BLOCK_SIZE), TotalStorageParameter().getDeviceData())
  }

  @Test
  fun timeZoneOffsetIsTheRawOffsetInMinutes() {
    val zone = TimeZone.getDefault()
    TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"))
    try {
      // GMT-03:30 is minus 3.5 hours, or -210 minutes, and the zone has no daylight saving to
      // shift it.
      assertEquals(-210L, TimeZoneOffset().value)
    } finally {
      TimeZone.setDefault(zone)
    }
  }

  @Test
  fun sdkAppIdIsOneIdPerInstallation() {
    val id = SdkAppIdParameter(app).getDeviceData() as Success.StringValue
    // fromString throws unless the id is a UUID. The second object must return the same id, so the
    // id outlives the object that made it.
    UUID.fromString(id.value)
    assertEquals(id, SdkAppIdParameter(app).getDeviceData())
  }

  @Test
  @Config(shadows = [ShadowSimTelephony::class])
  fun telephonyParametersReadTheTelephonyManager() {
    telephony(true)
    assertEquals(Success.StringValue("Telia"), CarrierNameParameter(app).getDeviceData())
    assertEquals(Success.StringValue("thon-mms/1"), MmsUserAgentParameter(app).getDeviceData())
    assertEquals(Success.BooleanValue(false), SimCardParameter(app).getDeviceData())
  }

  @Test
  fun telephonyParametersAreNullOrBlankWithoutTelephonyOrValue() {
    // Without telephony, all three report NULL_OR_BLANK, not a separate reason.
    telephony(false)
    listOf(CarrierNameParameter(app), MmsUserAgentParameter(app), SimCardParameter(app)).forEach {
      assertEquals(Failure(Reason.NULL_OR_BLANK), it.getDeviceData())
    }
    telephony(true) // Robolectric's SIM has no carrier name and no MMS user agent
    assertEquals(Failure(Reason.NULL_OR_BLANK), CarrierNameParameter(app).getDeviceData())
    assertEquals(Failure(Reason.NULL_OR_BLANK), MmsUserAgentParameter(app).getDeviceData())
  }

  @Test
  @Config(shadows = [ShadowSimTelephony::class])
  fun carrierNameIsUnsupportedBelowApi29() {
    telephony(true)
    // The carrier name is expected only from API 29. The finally block sets SDK_INT to 35 so that
    // later tests don't run at 28.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
    try {
      assertEquals(Failure(Reason.UNSUPPORTED_OR_DEPRECATED), CarrierNameParameter(app).getDeviceData())
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
  }

  @Test
  fun wifiParametersNeedTheWifiPermission() {
    val parameters = listOf(WifiP2pSupportedParameter(app), WifiEnhancedPowerReportingParameter(app))
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    // Denied, both Wi-Fi parameters fail with MISSING_PERMISSION; once granted, both return false.
    parameters.forEach { assertEquals(Failure(Reason.MISSING_PERMISSION), it.getDeviceData()) }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
    parameters.forEach { assertEquals(Success.BooleanValue(false), it.getDeviceData()) }
  }
}
