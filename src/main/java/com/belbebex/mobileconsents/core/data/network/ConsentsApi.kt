/*
 * Sends a user's consent choices to a consent API and loads consent solution definitions from a
 * CDN, using Ktor. acceptConsents first gets a fresh bearer token through the private fetchToken,
 * a client-credentials grant using the stored client id and secret, then posts a ConsentRequest.
 * fetchConsents is a plain GET with no token. Both base URLs are read from system properties on
 * every call, with built-in defaults. Public methods report failures as a failed Result instead of
 * throwing.
 */
package com.belbebex.mobileconsents.core.data.network

import com.belbebex.mobileconsents.core.Platform
import com.belbebex.mobileconsents.core.data.network.dto.requests.ApplicationPropertiesRequest
import com.belbebex.mobileconsents.core.data.network.dto.requests.ConsentRequest
import com.belbebex.mobileconsents.core.data.network.dto.requests.CustomDataRequest
import com.belbebex.mobileconsents.core.data.network.dto.requests.TokenRequest
import com.belbebex.mobileconsents.core.data.network.dto.responses.ConsentSolutionResponse
import com.belbebex.mobileconsents.core.data.network.dto.responses.TokenResponse
import com.belbebex.mobileconsents.core.domain.entities.Session
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * clientId and clientSecret are used only in the token request body.
 */
internal class ConsentsApi(
    private val clientId: String,
    private val clientSecret: String,
    private val httpClient: HttpClient,
) : ConsentsApiInterface {

    companion object {
        /**
         * expectSuccess makes any non-2xx response throw, which the runCatching blocks turn into a
         * failed Result. ignoreUnknownKeys lets responses carry fields the DTOs do not declare.
         */
        val productionHttpClient = HttpClient {
            expectSuccess = true
            install(Logging) { level = LogLevel.INFO }
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }

    override suspend fun acceptConsents(
        session: Session,
        consentChoicesJson: String,
        solutionVersion: String,
        acceptedItems: List<String>,
        language: String,
        solutionId: String,
    ): Result<Unit> {
        return runCatching {
            // If the token fetch fails, getOrThrow rethrows its error, so acceptConsents fails
            // with that cause and no consent request is sent.
            val token = fetchToken().getOrThrow().accessToken
            // With the property unset, the request goes to the default host plus "/v1".
            httpClient.request(System.getProperty("consents.apiUrl", "https://consent-api.example") + "/v1") {
                contentType(ContentType.Application.Json)
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                method = HttpMethod.Post
                setBody(
                    ConsentRequest(
                        session.id,
                        consentChoicesJson,
                        solutionVersion,
                        acceptedItems,
                        // The user id is only sent when it is set and not empty
                        customData = session.userId?.takeIf(String::isNotEmpty)?.let{ userId ->
                            listOf(
                                CustomDataRequest(
                                    fieldName = "customUserId",
                                    fieldValue = userId,
                                )
                            )
                        } ?: emptyList(),
                        applicationProperties = ApplicationPropertiesRequest(
                            operatingSystem = "${Platform.osName()} ${Platform.osVersion()}",
                            applicationId = language,
                            applicationName = solutionId
                        )
                    )
                )
            }.run {
                // Only 201 Created counts as success, so a 200 still fails here with an
                // IllegalStateException that becomes the failed Result.
                check(this.status == HttpStatusCode.Created) {
                    "Unexpected status from the server: ${status.description}${status.value}"
                }
            }
        }
    }

    override suspend fun fetchConsents(solutionId: String): Result<ConsentSolutionResponse> {
        return runCatching {
            httpClient.get(System.getProperty("consents.cdnUrl", "https://cdn-api.example") + "/v1/") {
                // The solution id is added as its own path segment after the "/v1/" base.
                url { appendPathSegments(solutionId) }
            }.body()
        }
    }

    /**
     * Gets an access token for each acceptConsents call, with no caching. The JSON body is decoded
     * into TokenResponse through the client's JSON settings.
     */
    private suspend fun fetchToken(): Result<TokenResponse> {
        return runCatching {
            httpClient.request(System.getProperty("consents.apiUrl", "https://consent-api.example") + "/oauth2/token") {
                contentType(ContentType.Application.Json)
                setBody(
                    TokenRequest(
                        clientId,
                        clientSecret,
                        "client_credentials"
                    )
                )
                method = HttpMethod.Post
            }.body()
        }
    }
}
