/*
 * Stores consent sessions, consent solutions with their items and translations, per-session
 * consent choices and failed requests in a local database through its generated query object. Each
 * method runs its queries inside a single transaction and wraps the outcome in a Result with
 * runCatching. A thrown exception therefore rolls back that transaction's writes and reaches the
 * caller as a failure instead of propagating. saveSessionConsentItems reads back item titles and
 * the solution version, which insertNewConsentSolution writes.
 */
package com.belbebex.mobileconsents.core.data.cache

import com.belbebex.mobileconsents.core.cache.LocalDatabase
import com.belbebex.mobileconsents.core.currentTimeMillis
import com.belbebex.mobileconsents.core.data.network.dto.responses.ConsentSolutionResponse
import com.belbebex.mobileconsents.core.domain.entities.ConsentItem
import com.belbebex.mobileconsents.core.domain.entities.ConsentItemOption
import com.belbebex.mobileconsents.core.domain.entities.ConsentType
import com.belbebex.mobileconsents.core.domain.entities.FailedRequest
import com.belbebex.mobileconsents.core.domain.entities.Session
import com.belbebex.mobileconsents.core.utils.UserNotFoundException
import evmelor.cache.ConsentItemTranslation
import evmelor.cache.ConsentSolution
import evmelor.cache.SessionConsentItem

internal class DatabaseImpl(private val database: LocalDatabase) : DatabaseInterface {
    /**
     * userId may be null and is passed to the lookup as is. No matching row throws
     * UserNotFoundException, which comes back as a failed Result. More than one row also fails,
     * because executeAsOneOrNull throws in that case.
     */
    override fun getSession(userId: String?): Result<Session> = runCatching {
        database.localDatabaseQueries.transactionWithResult {
            val sessionId = database.localDatabaseQueries.selectSessionIdByUserId(userId).executeAsOneOrNull()
                ?: throw UserNotFoundException(userId)
            Session(sessionId, userId)
        }
    }

    override fun insertNewSession(session: Session): Result<Session> = runCatching {
        database.localDatabaseQueries.transactionWithResult {
            database.localDatabaseQueries.insertNewSession(
                evmelor.cache.Session(
                    session.id,
                    session.userId,
                )
            )
            // Returns the caller's own Session object rather than a row read back from the table.
            session
        }
    }

    override fun convertToIdentifiedSession(sessionId: String, userId: String): Result<Session> = runCatching {
        database.localDatabaseQueries.transactionWithResult {
            // The arguments are userId first, then sessionId. The row count is read in the same
            // transaction right after this update, so zero or several converted rows produce
            // UserNotFoundException and the update is rolled back.
            database.localDatabaseQueries.convertToIdentifiedSession(userId, sessionId)
            // Exactly one session row must have been converted
            if (database.localDatabaseQueries.getUpdatedRowCount().executeAsOne() == 1L) {
                Session(sessionId, userId)
            } else {
                throw UserNotFoundException(userId)
            }
        }
    }

    override fun insertNewConsentSolution(solution: ConsentSolutionResponse): Result<Unit> {
        return runCatching {
            database.localDatabaseQueries.transaction {
                // The timestamp is stored in whole seconds: for example 12_345 ms divided by 1000
                // gives 12.
                val consentSolution = ConsentSolution(
                    id = solution.solutionId,
                    version = solution.solutionVersion,
                    timestamp = currentTimeMillis() / 1000,
                )

                // The solution row, its items and their translations are written in one
                // transaction, so a failure at any point leaves none of them stored.
                database.localDatabaseQueries.insertNewConsentSolution(consentSolution)

                solution.consentItems.forEach { item ->
                    database.localDatabaseQueries.insertNewConsentItem(
                        item.consentItemId,
                        solution.solutionId,
                        solution.solutionVersion,
                        item.required,
                        item.type,
                    )

                    // This is read right after the item insert and before any translation insert
                    // for the item. It supplies the key that links every translation of this item
                    // to the row just created.
                    val insertedItemId = database.localDatabaseQueries.getLastInsertedId().executeAsOne()

                    item.translations.forEach {
                        // shortText is stored as title and longText as description.
                        database.localDatabaseQueries.insertNewTranslation(
                            ConsentItemTranslation(
                                consentItemId = insertedItemId,
                                language = it.language,
                                title = it.shortText,
                                description = it.longText,
                            ),
                        )
                    }
                }
            }
        }
    }

    override fun getLatestLocalizedSessionConsentItems(
        solutionId: String,
        sessionId: String,
        language: String,
    ): Result<List<*>> {
        return runCatching {
            database.localDatabaseQueries.transactionWithResult {
                // The query takes solutionId in two placeholder positions, so it is passed twice:
                // sessionId, solutionId, language, solutionId. Each row is built by
                // latestLocalizedSessionConsentItemsMapper, which is why the element type is left
                // open.
                database.localDatabaseQueries.selectLatestLocalizedSessionConsentItems(
                    sessionId,
                    solutionId,
                    language,
                    solutionId,
                    ::latestLocalizedSessionConsentItemsMapper,
                )
                    .executeAsList()
            }
        }
    }

    override fun saveSessionConsentItems(
        sessionId: String,
        language: String,
        consentItems: List<ConsentItemOption>
    ): Result<Pair<String, List<ConsentItem>>> {
        // Returns early without opening a transaction. The first() call further down would also
        // throw on an empty result.
        if (consentItems.isEmpty()) {
            return Result.failure(IllegalArgumentException("consentItems must not be empty"))
        }

        return runCatching {
            database.localDatabaseQueries.transactionWithResult {
                // Each choice is written with the same second-based timestamp scheme as consent
                // solutions.
                consentItems.forEach { consentItem ->
                    database.localDatabaseQueries.insertReplaceSessionConsentItem(
                        SessionConsentItem(
                            sessionId = sessionId,
                            consentItemId = consentItem.consentItemId,
                            accepted = consentItem.accepted,
                            timestamp = currentTimeMillis() / 1000
                        )
                    )
                }

                val result = database.localDatabaseQueries.selectConsentItemsByIds(
                    sessionId = sessionId,
                    id = consentItems.map { it.consentItemId },
                    language = language,
                ).executeAsList()

                // For example, three options saved but only two rows read back throws here. This
                // rolls back all three writes, and the caller receives a failure.
                if (result.size != consentItems.size) {
                    throw IllegalStateException("Saving session items resulted in an invalid state")
                }

                // The version is taken from the first row only. A null accepted value is reported
                // as false.
                return@transactionWithResult result.first().solutionVersion to result.map { consentItem ->
                    ConsentItem(
                        id = consentItem.id,
                        universalId = consentItem.universalId,
                        title = consentItem.title,
                        description = consentItem.description,
                        required = consentItem.required,
                        type = ConsentType.fromString(consentItem.type),
                        accepted = consentItem.accepted ?: false
                    )
                }
            }
        }
    }

    override fun insertNewFailedRequests(
        failedRequests: List<FailedRequest>
    ): Result<Unit> {
        return runCatching {
            database.localDatabaseQueries.transaction {
                // The stored retryCount is one more than the incoming value, so a request with
                // retryCount 0 is saved as 1. inProgress is reset to false on every write.
                failedRequests.forEach { request ->
                    database.localDatabaseQueries.insertReplaceNewFailedRequest(
                        evmelor.cache.FailedRequest(
                            sessionId = request.sessionId,
                            solutionId = request.solutionId,
                            solutionVersion = request.solutionVersion,
                            retryCount = request.retryCount + 1L,
                            inProgress = false,
                        )
                    )
                }
            }
        }
    }

    override fun deleteFailedRequests(
        sessionId: String,
        solutionId: String,
        solutionVersion: String
    ): Result<Unit> {
        return runCatching {
            database.localDatabaseQueries.transaction {
                // Removes only the failed requests that match all three keys together.
                database.localDatabaseQueries.deleteAllSessionSolutionRequests(
                    sessionId = sessionId,
                    solutionId = solutionId,
                    solutionVersion = solutionVersion,
                )
            }
        }
    }
}
