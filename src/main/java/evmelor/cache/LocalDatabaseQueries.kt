/*
 * Wraps a SqlDriver with typed reads and writes over a local SQLite store of sessions, consent
 * solutions, consent items, their translations, per-session answers and failed requests. Each
 * write method runs one statement, then calls notifyQueries with the table it touched, so live
 * Query objects listening on that table re-run. The three filtered reads are inner Query classes
 * that register listeners on the tables they read and bind their arguments when executed.
 * getLastInsertedId and getUpdatedRowCount read SQLite connection state, so they describe the
 * preceding write only when run on the same connection right after it, such as inside one
 * transaction.
 */
package evmelor.cache

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

internal class LocalDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * A null userId finds sessions not yet tied to a user; the mapper assumes the id column is never
   * NULL, and the !! throws if it is.
   */
  public fun selectSessionIdByUserId(userId: String?): Query<String> = SelectSessionIdByUserIdQuery(userId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Rows come only from the newest version of the solution whose ConsentSolution id equals id:
   * with versions "1" at timestamp 100 and "2" at 200, only items with solutionVersion "2" are
   * returned. accepted maps 1 to true, any other number to false, and a missing answer to null.
   */
  public fun <T : Any> selectLatestLocalizedSessionConsentItems(
    sessionId: String,
    solutionId: String,
    language: String,
    id: String,
    mapper: (
      id: Long,
      universalId: String,
      type: String,
      required: Boolean,
      title: String,
      description: String?,
      language: String,
      accepted: Boolean?,
    ) -> T,
  ): Query<T> = SelectLatestLocalizedSessionConsentItemsQuery(sessionId, solutionId, language, id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getBoolean(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getLong(7)?.let { it == 1L }
    )
  }

  /**
   * Unlike the localized query, description is read as non-null here, so a NULL description makes
   * the !! throw.
   */
  public fun <T : Any> selectConsentItemsByIds(
    sessionId: String,
    id: Collection<Long>,
    language: String,
    mapper: (
      id: Long,
      universalId: String,
      solutionVersion: String,
      type: String,
      required: Boolean,
      title: String,
      description: String,
      language: String,
      accepted: Boolean?,
    ) -> T,
  ): Query<T> = SelectConsentItemsByIdsQuery(sessionId, id, language) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getBoolean(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)?.let { it == 1L }
    )
  }

  /**
   * Uses the SelectConsentItemsByIds constructor as the mapper, so each row becomes one instance
   * with the same nine fields in column order.
   */
  public fun selectConsentItemsByIds(
    sessionId: String,
    id: Collection<Long>,
    language: String,
  ): Query<SelectConsentItemsByIds> = selectConsentItemsByIds(sessionId, id, language, ::SelectConsentItemsByIds)

  /**
   * ConsentItem inserts leave id out, so SQLite assigns it; this reads the rowid of the last
   * successful insert on the connection.
   */
  public fun getLastInsertedId(): ExecutableQuery<Long> = Query(1305295408, driver, "LocalDatabase.sq", "getLastInsertedId", """SELECT last_insert_rowid()""") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts the rows changed by the most recent INSERT, UPDATE or DELETE; after
   * convertToIdentifiedSession a 0 means the session was unknown or already had a user.
   */
  public fun getUpdatedRowCount(): ExecutableQuery<Long> = Query(-1352562839, driver, "LocalDatabase.sq", "getUpdatedRowCount", """SELECT changes()""") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Values are positional, so they must follow the Session column order: id, then userId.
   */
  public fun insertNewSession(session: Session) {
    driver.execute(1564316830, """INSERT INTO Session VALUES (?, ?)""", 2) {
          bindString(0, session.id)
          bindString(1, session.userId)
        }
    notifyQueries(1564316830) { emit ->
      emit("Session")
    }
  }

  /**
   * The userId IS NULL guard means a session already tied to a user is never rebound here;
   * listeners are notified even when no row changed.
   */
  public fun convertToIdentifiedSession(userId: String?, id: String) {
    driver.execute(543612156, """UPDATE Session SET userId = ? WHERE id = ? AND userId IS NULL""", 2) {
          bindString(0, userId)
          bindString(1, id)
        }
    notifyQueries(543612156) { emit ->
      emit("Session")
    }
  }

  /**
   * On a constraint conflict the existing row is kept as is, so its timestamp is not refreshed.
   */
  public fun insertNewConsentSolution(solution: ConsentSolution) {
    driver.execute(-40877637, """INSERT OR IGNORE INTO ConsentSolution VALUES (?, ?, ?)""", 3) {
          bindString(0, solution.id)
          bindString(1, solution.version)
          bindLong(2, solution.timestamp)
        }
    notifyQueries(-40877637) { emit ->
      emit("ConsentSolution")
    }
  }

  public fun insertNewConsentItem(
    universalId: String,
    solutionId: String,
    solutionVersion: String,
    required: Boolean,
    type: String,
  ) {
    // required is stored as 1 or 0, matching how the reads turn integers back into Booleans.
    driver.execute(661446741, """INSERT INTO ConsentItem (universalId, solutionId, solutionVersion, required, type) VALUES (?, ?, ?, ?, ?)""", 5) {
          bindString(0, universalId)
          bindString(1, solutionId)
          bindString(2, solutionVersion)
          bindLong(3, if (required) 1L else 0L)
          bindString(4, type)
        }
    notifyQueries(661446741) { emit ->
      emit("ConsentItem")
    }
  }

  public fun insertNewTranslation(translation: ConsentItemTranslation) {
    // A conflicting translation keeps its old title and description; new text is dropped without
    // error.
    driver.execute(953073849, """INSERT OR IGNORE INTO ConsentItemTranslation VALUES (?, ?, ?, ?)""", 4) {
          bindLong(0, translation.consentItemId)
          bindString(1, translation.language)
          bindString(2, translation.title)
          bindString(3, translation.description)
        }
    notifyQueries(953073849) { emit ->
      emit("ConsentItemTranslation")
    }
  }

  public fun insertReplaceSessionConsentItem(item: SessionConsentItem) {
    // A conflicting row is deleted and replaced, so a later answer for the same item overwrites
    // the earlier accepted value and timestamp.
    driver.execute(-1447180573, """INSERT OR REPLACE INTO SessionConsentItem VALUES (?, ?, ?, ?)""", 4) {
          bindString(0, item.sessionId)
          bindLong(1, item.consentItemId)
          bindLong(2, if (item.accepted) 1L else 0L)
          bindLong(3, item.timestamp)
        }
    notifyQueries(-1447180573) { emit ->
      emit("SessionConsentItem")
    }
  }

  public fun insertReplaceNewFailedRequest(request: FailedRequest) {
    // Replacing on conflict lets callers rewrite retryCount and the inProgress flag (stored as 1
    // or 0) for an existing request.
    driver.execute(-1846932002, """INSERT OR REPLACE INTO FailedRequest VALUES (?, ?, ?, ?, ?)""", 5) {
          bindString(0, request.sessionId)
          bindString(1, request.solutionId)
          bindString(2, request.solutionVersion)
          bindLong(3, request.retryCount)
          bindLong(4, if (request.inProgress) 1L else 0L)
        }
    notifyQueries(-1846932002) { emit ->
      emit("FailedRequest")
    }
  }

  public fun deleteAllSessionSolutionRequests(
    sessionId: String,
    solutionId: String,
    solutionVersion: String,
  ) {
    // Removes every failed request matching the session, solution and version triple, whatever its
    // retry state.
    driver.execute(-1920713620, """DELETE FROM FailedRequest WHERE sessionId = ? AND solutionId = ? AND solutionVersion = ?""", 3) {
          bindString(0, sessionId)
          bindString(1, solutionId)
          bindString(2, solutionVersion)
        }
    notifyQueries(-1920713620) { emit ->
      emit("FailedRequest")
    }
  }

  /**
   * Listens only on Session, since that is the only table the statement reads.
   */
  private inner class SelectSessionIdByUserIdQuery<out T : Any>(
    public val userId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Session", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Session", listener = listener)
    }

    // A NULL userId only matches with IS, not with =
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """SELECT id FROM Session WHERE userId ${ if (userId == null) "IS" else "=" } ?""", mapper, 1) {
      // A null userId is bound as SQL NULL, which pairs with the IS form chosen above.
      bindString(0, userId)
    }

    override fun toString(): String = "LocalDatabase.sq:selectSessionIdByUserId"
  }

  private inner class SelectLatestLocalizedSessionConsentItemsQuery<out T : Any>(
    public val sessionId: String,
    public val solutionId: String,
    public val language: String,
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // The query re-runs when any of these five tables change, though the statement reads only
      // four of them.
      driver.addListener("Session", "SessionConsentItem", "ConsentSolution", "ConsentItemTranslation", "ConsentItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Session", "SessionConsentItem", "ConsentSolution", "ConsentItemTranslation", "ConsentItem", listener = listener)
    }

    /**
     * The session filter sits in the LEFT JOIN condition, so items the session never answered
     * still appear with accepted NULL rather than being dropped.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1721751949, """
    |SELECT t1.id, t1.universalId, t1.type, t1.required, t2.title, t2.description, t2.language, t3.accepted FROM ConsentItem t1
    |    JOIN ConsentItemTranslation t2 ON t1.id = t2.consentItemId
    |    LEFT JOIN SessionConsentItem t3 ON t1.id = t3.consentItemId AND t3.sessionId = ?
    |WHERE t1.solutionId = ?
    |    AND t2.language = ?
    |    AND t1.solutionVersion IN (SELECT version FROM ConsentSolution WHERE id = ? ORDER BY timestamp DESC LIMIT 1)
    """.trimMargin(), mapper, 4) {
      // Bind order follows placeholder order: the join's sessionId first, then solutionId,
      // language and the solution id for the version subquery.
      bindString(0, sessionId)
      bindString(1, solutionId)
      bindString(2, language)
      bindString(3, id)
    }

    override fun toString(): String = "LocalDatabase.sq:selectLatestLocalizedSessionConsentItems"
  }

  private inner class SelectConsentItemsByIdsQuery<out T : Any>(
    public val sessionId: String,
    public val id: Collection<Long>,
    public val language: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Session", "SessionConsentItem", "ConsentSolution", "ConsentItemTranslation", "ConsentItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Session", "SessionConsentItem", "ConsentSolution", "ConsentItemTranslation", "ConsentItem", listener = listener)
    }

    /**
     * The identifier is null because the number of placeholders changes with id.size, so one
     * cached statement cannot serve every call.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT t1.id, t1.universalId, t1.solutionVersion, t1.type, t1.required, t2.title, t2.description, t2.language, t3.accepted FROM ConsentItem t1
    |    JOIN ConsentItemTranslation t2 ON t1.id = t2.consentItemId
    |    LEFT JOIN SessionConsentItem t3 ON t1.id = t3.consentItemId AND t3.sessionId = ?
    |WHERE t1.id IN ${ createArguments(count = id.size) } AND t2.language = ?
    """.trimMargin(), mapper, 2 + id.size) {
      bindString(0, sessionId)
      // Ids fill indexes 1 to n after sessionId; for ids [7, 9], 7 goes to 1, 9 to 2, language to
      // 3, four arguments in all, matching 2 + id.size.
      id.forEachIndexed { index, id_ ->
          bindLong(1 + index, id_)
      }
      bindString(1 + id.size, language)
    }

    override fun toString(): String = "LocalDatabase.sq:selectConsentItemsByIds"
  }
}
