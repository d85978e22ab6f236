/*
 * Returns the stored id, or on a miss makes a random UUID, starts saving it and returns it in the
 * same call.
 */
package threeds.deviceparams

import android.app.Application
import android.content.Context
import java.util.UUID

/**
 * The SDK app id: a UUID made on first use and kept in the application's preferences, so that it
 * stays the same for the installation.
 */
class SdkAppIdSourceImpl(private val application: Application) : SdkAppIdSource {

    /**
     * Locking the instance keeps two first calls on it from making two different ids.
     */
    @Synchronized
    override fun getSdkAppId(): String? {
        val preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // apply() saves in the background, but the preferences object shows the new value at once,
        // so the next call already reads it; because the elvis branch always yields a UUID string,
        // this implementation never returns null.
        return preferences.getString(KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }
    }

    private companion object {
        const val PREFERENCES = "threeds.deviceparams"
        const val KEY = "sdkAppId"
    }
}
