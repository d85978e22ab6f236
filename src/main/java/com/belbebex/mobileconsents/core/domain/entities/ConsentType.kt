/*
 * Lists consent types, each tied to a text label.
 */
package com.belbebex.mobileconsents.core.domain.entities

/** Supported Consent Types */
enum class ConsentType(val type: String) {
    STATISTICS("statistical"),
    PRIVACY_POLICY("privacy policy"),
    NECESSARY("necessary"),
    MARKETING("marketing"),
    FUNCTIONAL("functional"),
    CUSTOM("custom");

    companion object {
        /**
         * Matching on the type text is exact and case-sensitive, so "Marketing" matches nothing
         * and yields CUSTOM.
         */
        fun fromString(value: String): ConsentType {
            return entries.firstOrNull { it.type == value } ?: CUSTOM
        }
    }
}
