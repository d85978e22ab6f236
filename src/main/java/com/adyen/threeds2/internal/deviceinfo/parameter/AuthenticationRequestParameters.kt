package com.adyen.threeds2.internal.deviceinfo.parameter

import android.app.Application

/**
 * The identifiers of the application that the device parameters are read for.
 */
class AuthenticationRequestParameters(application: Application) : getSDKTransactionID
