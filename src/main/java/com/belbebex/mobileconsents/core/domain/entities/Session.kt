/*
 * Holds a session id and a user id that may be null.
 */
package com.belbebex.mobileconsents.core.domain.entities

data class Session(val id: String,
                   val userId: String?)
