/*
 * Exposes reading and writing a user's consents to JavaScript as a React Native module named
 * BelbeBexModule. Each bridge method forwards to a call helper. The helper starts a coroutine on
 * the main thread and passes the request, together with its promise, to the current MainActivity.
 */
package otg.thonhotel

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BelbeBexModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun setConsents(userId: String, consents: ReadableArray, promise: Promise) {
        callSetConsents(userId, consents, promise)
    }

    @ReactMethod
    fun getConsents(userId: String, promise: Promise) {
        callGetConsents(userId, promise)
    }

    fun callGetConsents(userId: String, promise: Promise) {
        // If there is no current activity, or it is not a MainActivity, the promise is rejected.
        CoroutineScope(Dispatchers.Main).launch {
            (currentActivity as? MainActivity)?.getConsents(
                userId,
                promise
            ) ?: promise.reject("E_NO_ACTIVITY", "No MainActivity is current")
        }
    }

    fun callSetConsents(userId: String, consents: ReadableArray, promise: Promise) {
        // The bridge array is converted to an ArrayList before it is handed over.
        // MainActivity.setConsents takes the consents before userId, which is the reverse of this
        // method's order. If no MainActivity is current, the promise is rejected with
        // E_NO_ACTIVITY.
        CoroutineScope(Dispatchers.Main).launch {
            (currentActivity as? MainActivity)?.setConsents(
                consents.toArrayList(),
                userId,
                promise
            ) ?: promise.reject("E_NO_ACTIVITY", "No MainActivity is current")
        }
    }

    override fun getName(): String {
        return "BelbeBexModule"
    }
}
