/*
 * Declares the contract for fetching a digital key from the given parameters, reporting failure by
 * throwing JustinException instead of returning null.
 */
package com.oblevex.justinmobile.sdk.ble

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey

interface IJustinBleDigitalKeyRetriever {
    @Throws(JustinException::class)
    fun retrieve(params: DigitalKeyRetrieveParams): DigitalKey
}
