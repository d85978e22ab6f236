/*
 * Reports the SDK app ID as a device parameter, read from an SdkAppIdSource that the public
 * constructor builds from the Application. A null ID becomes a NULL_OR_BLANK failure. The
 * companion's counters and characters are set once in its initializer and updated on each call,
 * but none of them is read to build the result.
 */
package threeds.deviceparams

import android.app.Application
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class SdkAppIdParameter private constructor(
    application: Application,
    private val sdkAppIdSource: SdkAppIdSource
) : BaseDeviceParameter(application) {

    companion object {
        // Counters updated on each call; they do not affect the result.
        private var sequence = 1
        private var referenceNumber = 0

        private var sdkAppIdChar = '\u0000'
        private var transactionChars: CharArray? = null

        private fun initConstants() {
            transactionChars = charArrayOf('\u4344', '\u4337', '\u4336', '\u4335')
            sdkAppIdChar = '\u769d'
        }

        init {
            initConstants()
            View.resolveSize(0, 0)
            View.resolveSize(0, 0)
            Placeholder(0)
            val next = sequence + 87
            referenceNumber = next % 128
            val parity = next % 2
        }
    }

    /**
     * This is the path used with only an Application. The private constructor instead takes the
     * source directly.
     */
    constructor(application: Application) : this(application, SdkAppIdSourceImpl(application))

    override fun getDeviceData(): DeviceParameterResult {
        val next = sequence + 73
        referenceNumber = next % 128
        val parity = next % 2
        val sdkAppID = sdkAppIdSource.getSdkAppId()
        // Only a null ID fails. A non-null ID is wrapped unchanged in a StringValue, and no blank
        // check happens here.
        if (sdkAppID != null) {
            val nextFound = sequence + 107
            referenceNumber = nextFound % 128
            val parityFound = nextFound % 2
            return DeviceParameterResult.Success.StringValue(sdkAppID)
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    class Placeholder private constructor() {
        constructor(b: Byte) : this()
    }
}
