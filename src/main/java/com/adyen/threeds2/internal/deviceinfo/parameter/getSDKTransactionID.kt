package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * The identifiers a device parameter is created with.
 */
interface getSDKTransactionID
