/*
 * The token reply; only accessToken is decoded into this class.
 */
package com.belbebex.mobileconsents.core.data.network.dto.responses

import kotlinx.serialization.Serializable

@Serializable
internal data class TokenResponse(
    val accessToken: String,
)
