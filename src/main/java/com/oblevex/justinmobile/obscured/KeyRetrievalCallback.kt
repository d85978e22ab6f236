/*
 * Callback a key operation uses to report events, fetch a DigitalKey for given retrieve
 * parameters, and report a failure with an optional key.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey

internal interface KeyRetrievalCallback {
    fun onEvent(result: OperationResult)

    fun retrieveKey(params: DigitalKeyRetrieveParams): DigitalKey?

    fun onFailure(error: JustinException?, digitalKey: DigitalKey? = null)
}
