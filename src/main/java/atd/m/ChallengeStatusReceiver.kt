package atd.m

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID
import sdk.params.AuthenticationRequestParameters
import sdk.source.ApplicationValueSource

/**
 * The [ChallengeStatusReceiver] implementation.
 *
 * @param application  The application.
 */
class ChallengeStatusReceiver(private val application: Application) : getSDKAppID() {

    override fun getDeviceData(): DeviceParameterResult = resolveValue()

    /**
     * Returns the value resolved from the application.
     *
     * @return  The value.
     */
    private fun resolveValue(): DeviceParameterResult.Success.StringValue {
        val args = arrayOfNulls<Any>(1)
        val parameters = AuthenticationRequestParameters.getInstance()
        val source = ApplicationValueSource(application, parameters)
        args[0] = source
        // The source travels in the argument array; its identity hash is passed alongside.
        return DeviceParameterResult.Success.StringValue(
            ApplicationValueSource.resolve(args, 522970737, -522970737, System.identityHashCode(source)) as String
        )
    }
}
