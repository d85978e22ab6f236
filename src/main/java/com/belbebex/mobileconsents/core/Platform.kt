/*
 * Android-side platform values: the database file name, wall-clock milliseconds, and the OS name
 * with Build.VERSION.RELEASE as its version.
 */
package com.belbebex.mobileconsents.core

import android.os.Build

/** The SQLite file that DatabaseDriverFactory opens. */
internal fun getDbName(): String = "mobileconsents.db"

internal fun currentTimeMillis(): Long = System.currentTimeMillis()

/** The device's operating system, sent with each consent. */
internal object Platform {
    fun osName(): String = "Android"

    fun osVersion(): String = Build.VERSION.RELEASE
}
