/*
 * Implements the database on a SQLDelight driver, with transactions coming from TransacterImpl and
 * queries from one LocalDatabaseQueries built on the same driver. Its Schema creates six tables at
 * version 1. Consent solutions own items, items own translations, and sessions own their
 * accepted-item records and failed-request rows. Deleting a solution or a session cascades down
 * these links, but only when the connection enforces foreign keys.
 */
package com.belbebex.mobileconsents.core.cache.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.belbebex.mobileconsents.core.cache.LocalDatabase

import evmelor.cache.LocalDatabaseQueries

internal class LocalDatabaseImpl(
    driver: SqlDriver
) : TransacterImpl(driver), LocalDatabase {
    /**
     * Uses the same driver as the transacter, so queries issued inside this object's transactions
     * run within them.
     */
    override val localDatabaseQueries: LocalDatabaseQueries = LocalDatabaseQueries(driver)

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // A solution is keyed by id plus version, so each version of the same id is stored as
            // its own row.
            driver.execute(null, """
        |CREATE TABLE ConsentSolution(
        |    id TEXT NOT NULL,
        |    version TEXT NOT NULL,
        |    timestamp INTEGER NOT NULL,
        |    PRIMARY KEY(id, version)
        |)
        """.trimMargin(), 0)
            // AUTOINCREMENT means SQLite never reuses the id of a deleted item for a later insert,
            // and each item belongs to exactly one solution version.
            driver.execute(null, """
        |CREATE TABLE ConsentItem (
        |    id INTEGER PRIMARY KEY AUTOINCREMENT,
        |    universalId TEXT NOT NULL,
        |    solutionId TEXT NOT NULL,
        |    solutionVersion TEXT NOT NULL,
        |    required INTEGER NOT NULL,
        |    type TEXT NOT NULL,
        |    FOREIGN KEY (solutionId, solutionVersion) REFERENCES ConsentSolution(id, version)
        |    ON DELETE CASCADE
        |)
        """.trimMargin(), 0)
            // Allows at most one translation per item and language, and removing an item removes
            // its translations.
            driver.execute(null, """
        |CREATE TABLE ConsentItemTranslation (
        |    consentItemId INTEGER NOT NULL,
        |    language TEXT NOT NULL,
        |    title TEXT NOT NULL,
        |    description TEXT NOT NULL,
        |    PRIMARY KEY (consentItemId, language),
        |    FOREIGN KEY (consentItemId) REFERENCES ConsentItem(id)
        |    ON DELETE CASCADE
        |)
        """.trimMargin(), 0)
            driver.execute(null, """
        |CREATE TABLE Session(
        |    id TEXT PRIMARY KEY,
        |    userId TEXT
        |)
        """.trimMargin(), 0)
            // Holds one accepted flag per session and item, and the row disappears when either the
            // session or the item is deleted.
            driver.execute(null, """
        |CREATE TABLE SessionConsentItem(
        |    sessionId TEXT NOT NULL,
        |    consentItemId INTEGER NOT NULL,
        |    accepted INTEGER NOT NULL,
        |    timestamp INTEGER NOT NULL,
        |    PRIMARY KEY (sessionId, consentItemId),
        |    FOREIGN KEY (sessionId) REFERENCES Session(id) ON DELETE CASCADE,
        |    FOREIGN KEY (consentItemId) REFERENCES ConsentItem(id) ON DELETE CASCADE
        |)
        """.trimMargin(), 0)
            // Holds at most one row per session and solution version, carrying a retry count and
            // an in-progress flag.
            driver.execute(null, """
        |CREATE TABLE FailedRequest (
        |    sessionId TEXT NOT NULL,
        |    solutionId TEXT NOT NULL,
        |    solutionVersion TEXT NOT NULL,
        |    retryCount INTEGER NOT NULL,
        |    inProgress INTEGER NOT NULL,
        |    PRIMARY KEY (sessionId, solutionId, solutionVersion),
        |    FOREIGN KEY (sessionId) REFERENCES Session(id) ON DELETE CASCADE,
        |    FOREIGN KEY (solutionId, solutionVersion) REFERENCES ConsentSolution(id, version)
        |        ON DELETE CASCADE
        |)
        """.trimMargin(), 0)
            driver.execute(null, "CREATE INDEX ConsentSolution_timestamp ON ConsentSolution (timestamp)", 0)
            driver.execute(null, "CREATE INDEX ConsentItem_solutionVersion_solutionId ON ConsentItem (solutionId, solutionVersion)", 0)
            // Within one solution version, a given universalId may appear only once.
            driver.execute(null, "CREATE UNIQUE INDEX ConsentItem_universalId_solutionVersion_solutionId ON ConsentItem (universalId, solutionId, solutionVersion)", 0)
            driver.execute(null, "CREATE UNIQUE INDEX Session_userId ON Session (userId)", 0)
            // SQLite treats NULLs as distinct in the unique index above, so that index alone would
            // allow many sessions with no user. This partial index on a constant admits only one
            // Session with a null userId, and inserting a second one fails.
            driver.execute(null, "CREATE UNIQUE INDEX Session_userId_null ON Session ((1)) WHERE userId IS NULL", 0)
            driver.execute(null, "CREATE INDEX SessionConsentItem_sessionId ON SessionConsentItem (sessionId)", 0)
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
