/*
 * Shared helpers: a logger writing to Android's log, a class-name lookup, a connection clock and
 * an empty feature enum.
 */
package com.oblevex.justinmobile.obscured

import android.os.SystemClock
import android.util.Log
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger

/** Logs to Android's log under the tag JustIN. */
internal class DefaultLogger : ILogger {
    override fun info(message: String) { Log.i(TAG, message) }
    override fun info(message: String, exception: Throwable?) { Log.i(TAG, message, exception) }
    override fun error(message: String) { Log.e(TAG, message) }
    override fun error(message: String, throwable: Throwable?) { Log.e(TAG, message, throwable) }
    override fun debug(message: String) { Log.d(TAG, message) }
    override fun warn(message: String) { Log.w(TAG, message) }

    private companion object {
        const val TAG = "JustIN"
    }
}

internal object ClassNameResolver {
    /**
     * The name is given without its package, e.g. "DefaultLogger".
     */
    fun resolve(clazz: Class<*>): String = clazz.simpleName
}

/** Time since the last BLE connection attempt started. */
internal object ConnectionTimer {
    /**
     * Volatile makes a start on one thread visible to reads on another. Until the first start, the
     * clock counts from the object's first use.
     */
    @Volatile
    private var startedAt = SystemClock.elapsedRealtime()

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /**
     * elapsedRealtime is monotonic and includes deep sleep, and the division truncates, so 2999 ms
     * gives 2.
     */
    fun elapsedSeconds(): Long = (SystemClock.elapsedRealtime() - startedAt) / 1000
}

/** Switchable SDK features (ProtocolStateRegistry); none is switched off. */
internal enum class Feature
