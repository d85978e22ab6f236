// Stand-in for the consent server (stubs/): the consent SDK's three calls, on 127.0.0.1 at a free
// port. It serves the solutions it is given, hands out tokens for its client id and secret, and
// keeps (and prints) the consents posted with a valid token.
package otg.thonhotel.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ConsentServer(vararg solutions: String) {
  val clientId = "app"
  val clientSecret = UUID.randomUUID().toString()
  private val solutions = mutableMapOf<String, String>()
  private val tokens = mutableSetOf<String>()
  /** The consent requests received, as sent. */
  val consents = CopyOnWriteArrayList<JsonObject>()
  /** The status a valid consent POST gets: 201 unless a test sets another. */
  @Volatile var consentStatus = 201
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val url get() = "http://127.0.0.1:${server.address.port}"

  init {
    solutions.forEach(::serve)
    server.createContext("/oauth2/token") { it.answer(token(it.json())) }
    server.createContext("/v1") { it.answer(if (it.requestMethod == "POST") consent(it) else solution(it)) }
    server.start()
  }

  /** Serves [solution] (ConsentSolutionResponse JSON) under its solutionId from now on. */
  fun serve(solution: String) = synchronized(this) {
    solutions[Json.parseToJsonElement(solution).jsonObject.string("solutionId")!!] = solution
  }

  /** Points the app's consent settings at this server, for [solutionId] in [language]. */
  fun settings(solutionId: String, language: String = "en") = apply {
    mapOf("apiUrl" to url, "cdnUrl" to url, "clientId" to clientId, "clientSecret" to clientSecret,
        "solutionId" to solutionId, "language" to language).forEach { (k, v) -> System.setProperty("consents.$k", v) }
  }

  fun stop() = server.stop(0)

  private fun token(request: JsonObject): Pair<Int, String> = synchronized(this) {
    if (request.string("clientId") != clientId || request.string("clientSecret") != clientSecret ||
        request.string("grantType") != "client_credentials") return 401 to """{"error":"invalid_client"}"""
    val token = UUID.randomUUID().toString().also { tokens += it }
    200 to buildJsonObject { put("accessToken", token) }.toString()
  }

  private fun solution(exchange: HttpExchange): Pair<Int, String> = synchronized(this) {
    solutions[exchange.requestURI.path.removePrefix("/v1/")]?.let { 200 to it } ?: (404 to """{"error":"no such solution"}""")
  }

  private fun consent(exchange: HttpExchange): Pair<Int, String> {
    val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    if (synchronized(this) { token !in tokens }) return 401 to """{"error":"invalid_token"}"""
    val request = exchange.json()
    consents += request
    println("consent server received: $request")
    return consentStatus to "{}"
  }

  private fun HttpExchange.json() = Json.parseToJsonElement(requestBody.readBytes().decodeToString()).jsonObject

  private fun JsonObject.string(key: String) = get(key)?.jsonPrimitive?.content

  private fun HttpExchange.answer(response: Pair<Int, String>) {
    val body = response.second.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(response.first, body.size.toLong())
    responseBody.use { it.write(body) }
  }

  companion object {
    /** The solution that the README's start serves: three items, in English. */
    val EXAMPLE = """{"solutionId":"app-consents","solutionVersion":"1","consentItems":[
      |{"universalConsentItemId":"necessary","required":true,"type":"necessary","translations":[{"language":"en","shortText":"Necessary","longText":"Needed for bookings and sign-in."}]},
      |{"universalConsentItemId":"statistics","required":false,"type":"statistical","translations":[{"language":"en","shortText":"Statistics","longText":"Helps us see how the app is used."}]},
      |{"universalConsentItemId":"marketing","required":false,"type":"marketing","translations":[{"language":"en","shortText":"Marketing","longText":"Offers and news by e-mail."}]}]}""".trimMargin()

    /** Starts a server with [EXAMPLE] and points the app's settings at it. */
    fun startExample() = ConsentServer(EXAMPLE).settings("app-consents")
  }
}
