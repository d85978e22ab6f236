package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.model.DigitalKey

/**
 * Defines what class should implement when a listener for a [BleConnection] is needed to signal
 * the listener when a [DigitalKey] was successfully retrieved.
 */
internal interface KeyReadyListener {
    /**
     * Called once a digital key for the connected lock is available.
     */
    fun onKeyReady(digitalKey: DigitalKey)
}
