/*
 * Exposes the database as an interface whose companion builds instances and supplies the schema
 * through extension functions, so callers never name the implementation.
 */
package com.belbebex.mobileconsents.core.cache

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.belbebex.mobileconsents.core.cache.shared.getSchema
import com.belbebex.mobileconsents.core.cache.shared.newInstance

import evmelor.cache.LocalDatabaseQueries

internal interface LocalDatabase : Transacter {
    val localDatabaseQueries: LocalDatabaseQueries
    companion object {
        /**
         * LocalDatabase(driver) wraps the given driver in a new LocalDatabaseImpl each time it is
         * called.
         */
        operator fun invoke(driver: SqlDriver): LocalDatabase = LocalDatabase::class.newInstance(driver)
        val schema: SqlSchema<QueryResult.Value<Unit>>
            get() = LocalDatabase::class.getSchema()
    }
}
