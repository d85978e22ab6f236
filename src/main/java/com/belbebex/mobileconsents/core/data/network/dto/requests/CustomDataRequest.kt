/*
 * Serializable payload carrying one custom field as a name and value string pair.
 */
package com.belbebex.mobileconsents.core.data.network.dto.requests

import kotlinx.serialization.Serializable

@Serializable
internal data class CustomDataRequest(
    val fieldName: String,
    val fieldValue: String
)
