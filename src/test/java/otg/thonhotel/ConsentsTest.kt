/*
 * Each test gets a new Host and a ConsentServer. Calls go through Host.call and wait for the
 * promise, whose resolved value is a JSON array of consent items. The tests read what the server
 * received in consents and switch its answer through consentStatus. They also read the app's
 * mobileconsents.db to see which sends were recorded as failed. Each setConsents test calls
 * getConsents first, so the solution is fetched and stored before its item ids are used.
 */
package otg.thonhotel

import android.database.sqlite.SQLiteDatabase
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import otg.thonhotel.host.ConsentServer
import otg.thonhotel.host.ShadowReactDelegate

/** BelbeBexModule's getConsents / setConsents through MainActivity, the SDK and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactDelegate::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class ConsentsTest {
  private lateinit var host: Host
  private lateinit var server: ConsentServer

  @Before fun start() {
    host = Host()
    server = ConsentServer(ConsentServer.EXAMPLE).settings("app-consents")
  }

  /**
   * Stops the server after every test, including one that failed.
   */
  @After fun stop() = server.stop()

  /**
   * Waits for the promise to settle, up to HostPromise's default timeout.
   */
  private fun call(method: String, vararg args: Any?) = host.call("BelbeBexModule", method, *args).await()

  /**
   * The resolved value is JSON text holding an array of item objects. After a rejection the value
   * is null and the cast throws, failing the test.
   */
  private fun items(method: String, vararg args: Any?): List<JsonObject> =
      Json.parseToJsonElement(call(method, *args).value as String).jsonArray.map { it.jsonObject }

  /**
   * Maps each item's universalId to whether it is accepted, for example necessary to true.
   */
  private fun List<JsonObject>.accepted() =
      associate { it["universalId"]!!.jsonPrimitive.content to it["accepted"]!!.jsonPrimitive.boolean }

  /**
   * One choice as JS sends it: an item id and the decision.
   */
  private fun choice(id: Int, accepted: Boolean) = mapOf("id" to id, "accepted" to accepted)

  private fun JsonObject.string(key: String) = get(key)!!.jsonPrimitive.content

  /**
   * Opens the app's consent database read-only and returns the retryCount of each FailedRequest
   * row. An empty list means no failure is recorded.
   */
  private fun failedRequests(): List<Long> =
      SQLiteDatabase.openDatabase(host.app.getDatabasePath("mobileconsents.db").path, null, SQLiteDatabase.OPEN_READONLY)
          .use { db -> db.rawQuery("SELECT retryCount FROM FailedRequest", null).use { c ->
            List(c.count) { c.moveToNext(); c.getLong(0) } } }

  @Test fun getConsentsListsTheSolutionsItemsNotYetAccepted() {
    val items = items("getConsents", "u1")
    // A fresh user starts with every item unaccepted.
    assertEquals(mapOf("necessary" to false, "statistics" to false, "marketing" to false), items.accepted())
    assertEquals("Statistics", items[1].string("title"))
  }

  @Test fun setConsentsSavesAndSendsTheChoicesAndAStoredVersionIsNoError() {
    // Item ids arrive as strings in the list and are sent back as numbers in the choices.
    val ids = items("getConsents", "u1").map { it.string("id").toInt() }
    // Only the two chosen items come back, with the choices as sent.
    val saved = items("setConsents", "u1", listOf(choice(ids[0], true), choice(ids[1], false)))
    assertEquals(mapOf("necessary" to true, "statistics" to false), saved.accepted())
    val sent = server.consents.single()
    // The server received one consent holding the stored solution version, the user id as the only
    // custom data field, the accepted item's universalId and a session id.
    assertEquals("1", sent.string("solutionVersion"))
    assertEquals("u1", sent["customData"]!!.jsonArray.single().jsonObject.string("fieldValue"))
    assertEquals("[\"necessary\"]", sent["acceptedItems"].toString())
    assertTrue(sent.string("sessionId").isNotEmpty())
    // The same version is fetched and stored again.
    assertEquals(mapOf("necessary" to true, "statistics" to false, "marketing" to false),
        items("getConsents", "u1").accepted())
  }

  @Test fun aUserWithoutSessionTakesOverTheAnonymousOne() {
    // An empty user id makes an anonymous session, and its send carries no custom data.
    items("getConsents", "")
    items("setConsents", "", listOf(choice(1, true)))
    assertEquals("[]", server.consents[0]["customData"].toString())
    // u2 starts with what the anonymous session accepted, and u2's send then reuses that session
    // id.
    assertEquals(true, items("getConsents", "u2").accepted()["necessary"])
    items("setConsents", "u2", listOf(choice(2, true)))
    assertEquals(server.consents[0].string("sessionId"), server.consents[1].string("sessionId"))
    // The anonymous session now belongs to u2: an empty user id starts a new one.
    assertEquals(setOf(false), items("getConsents", "").accepted().values.toSet())
  }

  @Test fun anEmptyListOrAnUnknownItemRejectsAndSavesNothing() {
    items("getConsents", "u1")
    // An empty list is rejected.
    assertNotNull(call("setConsents", "u1", emptyList<Any>()).error)
    // One unknown id, 99, rejects the whole list, so item 1 is not saved either.
    assertNotNull(call("setConsents", "u1", listOf(choice(1, true), choice(99, true))).error)
    assertEquals(setOf(false), items("getConsents", "u1").accepted().values.toSet())
    assertTrue(server.consents.isEmpty())
  }

  @Test fun aFailedSendIsRecordedAndClearedByTheNextSuccess() {
    items("getConsents", "u1")
    // setProperty returns the previous value, which is put back below. With the wrong secret the
    // send fails, and one failed request is recorded with retryCount 1.
    val secret = System.setProperty("consents.clientSecret", "wrong")
    assertNotNull(call("setConsents", "u1", listOf(choice(1, true))).error)
    assertTrue(server.consents.isEmpty())
    assertEquals(listOf(1L), failedRequests())
    System.setProperty("consents.clientSecret", secret)
    // A 200 answer still ends in an error here, even though the server kept the consent, and the
    // failure record stays unchanged.
    server.consentStatus = 200
    assertNotNull(call("setConsents", "u1", listOf(choice(1, true))).error)
    assertEquals(1, server.consents.size)
    assertEquals(listOf(1L), failedRequests())
    // With 201 the send succeeds and the failure record is cleared.
    server.consentStatus = 201
    items("setConsents", "u1", listOf(choice(1, true)))
    assertEquals(emptyList<Long>(), failedRequests())
  }

  @Test fun theLatestStoredVersionIsListed() {
    items("getConsents", "u1")
    Thread.sleep(1100) // versions are ordered by their store time, in seconds
    // Serves a version 2 whose third item is renamed newsletter, and the newer stored version is
    // the one listed.
    server.serve(ConsentServer.EXAMPLE.replace("\"solutionVersion\":\"1\"", "\"solutionVersion\":\"2\"")
        .replace("marketing", "newsletter"))
    assertEquals(listOf("necessary", "statistics", "newsletter"),
        items("getConsents", "u1").map { it.string("universalId") })
  }

  @Test fun withoutMainActivityBothCallsReject() {
    // A module on a bare context has no current activity, so both calls reject with code
    // E_NO_ACTIVITY.
    val module = BelbeBexModule(ReactApplicationContext(host.app))
    val promises = listOf(HostPromise("get").also { module.getConsents("u1", it) },
        HostPromise("set").also { module.setConsents("u1", Host.toArray(listOf(choice(1, true))), it) })
    promises.forEach { assertTrue(it.await().error!!.startsWith("E_NO_ACTIVITY")) }
  }
}
