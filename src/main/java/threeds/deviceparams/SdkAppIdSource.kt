/*
 * Lets callers fetch the app id without depending on how it is stored.
 */
package threeds.deviceparams

/**
 * Gives the SDK app id of this installation, or null when there is none.
 */
interface SdkAppIdSource {
    fun getSdkAppId(): String?
}
