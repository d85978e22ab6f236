/*
 * Builds the Android SQLite driver for the local database. It creates the tables from the schema
 * on first open and turns on foreign-key enforcement each time a connection opens, so the schema's
 * cascading deletes take effect.
 */
package com.belbebex.mobileconsents.core.data.cache

import android.content.Context

import androidx.sqlite.db.SupportSQLiteDatabase

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import com.belbebex.mobileconsents.core.getDbName
import com.belbebex.mobileconsents.core.cache.LocalDatabase

public class DatabaseDriverFactory(private val context: Context) {
    public fun createDriver(): SqlDriver {
        return AndroidSqliteDriver(
            LocalDatabase.schema,
            context,
            getDbName(),
            callback = object : AndroidSqliteDriver.Callback(LocalDatabase.schema) {
                override fun onOpen(db: SupportSQLiteDatabase) {
                    // Without this, SQLite ignores the ON DELETE CASCADE clauses.
                    db.setForeignKeyConstraintsEnabled(true)
                }
            }
        )
    }
}
