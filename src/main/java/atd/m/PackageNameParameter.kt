package atd.m

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID

/**
 * The [PackageNameParameter] implementation.
 *
 * @param application  The application.
 */
class PackageNameParameter(
    private val application: Application,
) : getSDKAppID() {

    override fun getDeviceData(): DeviceParameterResult = resolvePackageName()

    /**
     * Returns the resolved package name.
     *
     * @return  The package name.
     */
    private fun resolvePackageName(): DeviceParameterResult.Success.StringValue =
        DeviceParameterResult.Success.StringValue(application.packageName)
}
