/*
 * Exception whose message names the user id; a null id prints as null.
 */
package com.belbebex.mobileconsents.core.utils

class UserNotFoundException(userId: String?) : Exception("User: $userId doesn't exist")
