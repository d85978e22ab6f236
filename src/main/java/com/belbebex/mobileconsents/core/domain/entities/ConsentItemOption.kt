/*
 * Pairs a numeric consent item id with an accepted flag.
 */
package com.belbebex.mobileconsents.core.domain.entities

data class ConsentItemOption(
    val consentItemId: Long,
    val accepted: Boolean
)
