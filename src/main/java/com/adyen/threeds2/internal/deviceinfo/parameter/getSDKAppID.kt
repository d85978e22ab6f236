/*
 * Subclasses implement getDeviceData to return one typed result or failure.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * A device parameter: reads one value from the device.
 */
abstract class getSDKAppID {
    abstract fun getDeviceData(): DeviceParameterResult
}
