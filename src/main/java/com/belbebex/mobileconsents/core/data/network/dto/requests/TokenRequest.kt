package com.belbebex.mobileconsents.core.data.network.dto.requests

import kotlinx.serialization.Serializable

/**
 * The OAuth2 client-credentials request; grantType is "client_credentials".
 */
@Serializable
internal data class TokenRequest(
    val clientId: String,
    val clientSecret: String,
    val grantType: String,
)
