/*
 * Holds one consent entry's ids, texts, type, and required and accepted flags.
 */
package com.belbebex.mobileconsents.core.domain.entities

data class ConsentItem(
    val id: Long,
    val universalId: String,
    val title: String,
    val description: String,
    val required: Boolean,
    val type: ConsentType,
    val accepted: Boolean
)
