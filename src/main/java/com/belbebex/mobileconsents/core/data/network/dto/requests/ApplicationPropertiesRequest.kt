/*
 * Serializable payload describing the calling application: its operating system, application id
 * and name.
 */
package com.belbebex.mobileconsents.core.data.network.dto.requests

import kotlinx.serialization.Serializable

@Serializable
internal data class ApplicationPropertiesRequest(
    val operatingSystem: String,
    val applicationId: String,
    val applicationName: String
)
