package com.belbebex.mobileconsents.core.data.network.dto.requests

import kotlinx.serialization.Serializable

/**
 * One session's choices for one solution version. Serialized by property name.
 */
@Serializable
internal data class ConsentRequest(
    val sessionId: String,
    val consentChoicesJson: String,
    val solutionVersion: String,
    val acceptedItems: List<String>,
    val customData: List<CustomDataRequest>,
    val applicationProperties: ApplicationPropertiesRequest,
)
