package com.belbebex.mobileconsents.core.data.cache

import com.belbebex.mobileconsents.core.domain.entities.ConsentItem
import com.belbebex.mobileconsents.core.domain.entities.ConsentType

/**
 * A row of selectLatestLocalizedSessionConsentItems as a ConsentItem; an item the session never
 * answered (accepted NULL) counts as not accepted.
 */
internal fun latestLocalizedSessionConsentItemsMapper(
    id: Long,
    universalId: String,
    type: String,
    required: Boolean,
    title: String,
    description: String?,
    @Suppress("UNUSED_PARAMETER") language: String,
    accepted: Boolean?,
): ConsentItem = ConsentItem(
    id = id,
    universalId = universalId,
    title = title,
    description = description.orEmpty(),
    required = required,
    type = ConsentType.fromString(type),
    accepted = accepted ?: false,
)
