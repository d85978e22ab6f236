/*
 * Shares state for an Android host card emulation service. Each constructed instance stores itself
 * in the volatile companion field, so the most recent construction wins. The internal getters then
 * fetch the subclass's key retriever and result callback through that field, and yield null until
 * an instance exists.
 */
package com.oblevex.justinmobile.sdk.hce

import android.nfc.cardemulation.HostApduService
import com.oblevex.justinmobile.obscured.KeyRetriever
import com.oblevex.justinmobile.obscured.ResultCallback
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

abstract class JustinHceBase : HostApduService() {

    init {
        // The service Android created is the instance the companion getters read through.
        instance = this
    }

    protected abstract val keyRetrieverObscured: KeyRetriever?

    protected abstract val resultCallbackObscured: ResultCallback?

    companion object {
        private val logger = LoggerFactory.getLogger(JustinHceBase::class.java)

        @Volatile
        protected var instance: JustinHceBase? = null

        @Volatile
        internal var isDigitalKeyInRWMode: Boolean = false

        @Volatile
        internal var isUnlockRequired = true

        // Read on every access rather than cached, so it follows the current instance and any
        // later change in the subclass's value.
        internal val keyRetriever: KeyRetriever?
            get() = instance?.keyRetrieverObscured

        internal val resultCallback: ResultCallback?
            get() = instance?.resultCallbackObscured
    }
}
