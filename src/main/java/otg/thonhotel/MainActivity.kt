/*
 * Hosts the React Native root and also answers consent calls: each call finds or creates the
 * user's session, works on the consent store and the consents service, and hands its item list to
 * settle, which turns it into one promise outcome. The database is built once per activity on
 * first use, while the service client, solution id and language are read from system properties
 * anew on every access.
 */
package otg.thonhotel

import android.database.sqlite.SQLiteConstraintException
import com.belbebex.mobileconsents.core.cache.LocalDatabase
import com.belbebex.mobileconsents.core.data.cache.DatabaseDriverFactory
import com.belbebex.mobileconsents.core.data.cache.DatabaseImpl
import com.belbebex.mobileconsents.core.data.cache.DatabaseInterface
import com.belbebex.mobileconsents.core.data.network.ConsentsApi
import com.belbebex.mobileconsents.core.data.network.ConsentsApiInterface
import com.belbebex.mobileconsents.core.domain.entities.ConsentItem
import com.belbebex.mobileconsents.core.domain.entities.ConsentItemOption
import com.belbebex.mobileconsents.core.domain.entities.FailedRequest
import com.belbebex.mobileconsents.core.domain.entities.Session
import com.belbebex.mobileconsents.core.utils.UserNotFoundException
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Promise
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The launcher activity: hosts the React Native root view of the JS component "main".
 */
class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  private val database: DatabaseInterface by lazy {
    DatabaseImpl(LocalDatabase(DatabaseDriverFactory(applicationContext).createDriver()))
  }
  private val consentsApi: ConsentsApiInterface
    get() = ConsentsApi(
        System.getProperty("consents.clientId", ""),
        System.getProperty("consents.clientSecret", ""),
        ConsentsApi.productionHttpClient)
  private val solutionId get() = System.getProperty("consents.solutionId", "")
  /**
   * Falls back to the device locale's language code, for example "en", when the property is unset.
   */
  private val language get() = System.getProperty("consents.language", Locale.getDefault().language)

  /** Resolves the latest solution's items in the language, each with the session's accepted state. */
  suspend fun getConsents(userId: String, promise: Promise) = settle(promise) {
    // getOrThrow turns a failed Result into an exception, and settle rejects with it, so no later
    // step runs.
    val session = session(userId).getOrThrow()
    val solution = consentsApi.fetchConsents(solutionId).getOrThrow()
    // A version already stored fails on ConsentItem's unique index: the stored one stands.
    database.insertNewConsentSolution(solution).onFailure { if (it !is SQLiteConstraintException) throw it }
    database.getLatestLocalizedSessionConsentItems(solutionId, session.id, language).getOrThrow()
  }

  /** Saves and sends the choices ({"id": item id, "accepted": boolean} each); resolves the saved items. */
  suspend fun setConsents(items: ArrayList<Any?>, userId: String, promise: Promise) = settle(promise) {
    val session = session(userId).getOrThrow()
    // Each item must be a map with a numeric id and a boolean accepted; any other shape fails a
    // cast, and the promise is rejected.
    val options = items.map { item ->
      item as Map<*, *>
      ConsentItemOption((item["id"] as Number).toLong(), item["accepted"] as Boolean)
    }
    val (version, saved) = database.saveSessionConsentItems(session.id, language, options).getOrThrow()
    // The choices go as one JSON object keyed by universalId, for example {"a":true,"b":false};
    // the list argument below holds only the accepted ids, here ["a"].
    val choices = JsonObject(saved.associate { it.universalId to JsonPrimitive(it.accepted) }).toString()
    // On success, the stored failed requests for this session, solution and version are deleted;
    // on failure, one is recorded and getOrThrow rejects the promise, although the choices were
    // already saved.
    consentsApi.acceptConsents(
        session, choices, version, saved.filter { it.accepted }.map { it.universalId }, language, solutionId)
        .onSuccess { database.deleteFailedRequests(session.id, solutionId, version).getOrThrow() }
        .onFailure { database.insertNewFailedRequests(listOf(FailedRequest(session.id, solutionId, version, 0))) }
        .getOrThrow()
    saved
  }

  /** The user's session; a user without one takes over the anonymous session (empty userId), else gets a new one. */
  private fun session(userId: String): Result<Session> {
    // An empty userId means the anonymous session, which is looked up with a null user.
    val user = userId.ifEmpty { null }
    return database.getSession(user).recoverCatching { missing ->
      if (missing !is UserNotFoundException) throw missing
      // For a named user such as "u42", an anonymous session found here is converted to that user;
      // user!! holds because anonymous stays null when user is null. Without an anonymous session,
      // a new session gets a random UUID id.
      val anonymous = if (user == null) null else database.getSession(null).getOrNull()
      if (anonymous != null) database.convertToIdentifiedSession(anonymous.id, user!!).getOrThrow()
      else database.insertNewSession(Session(UUID.randomUUID().toString(), user)).getOrThrow()
    }
  }

  /** Resolves the items as a JSON array (the same form for both calls) or rejects with the failure. */
  private suspend fun settle(promise: Promise, job: suspend () -> List<*>) {
    // Any exception from the job rejects the promise with code "E_CONSENTS" and its message, or
    // with its toString when the message is null.
    runCatching { job() }.fold(
        { items -> promise.resolve(JsonArray(items.map { (it as ConsentItem).toJson() }).toString()) },
        { promise.reject("E_CONSENTS", it.message ?: it.toString(), it) })
  }

  /**
   * type goes out as type.type, so JS gets that value and not the whole object.
   */
  private fun ConsentItem.toJson() = JsonObject(mapOf(
      "id" to JsonPrimitive(id), "universalId" to JsonPrimitive(universalId), "type" to JsonPrimitive(type.type),
      "required" to JsonPrimitive(required), "title" to JsonPrimitive(title),
      "description" to JsonPrimitive(description), "accepted" to JsonPrimitive(accepted)))
}
