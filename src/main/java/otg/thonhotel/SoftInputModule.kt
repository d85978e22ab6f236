/*
 * Lets JavaScript choose how the current activity's window reacts to the soft keyboard, either
 * panning the content or resizing it. Each call does nothing when no activity is current, and it
 * changes the window on the UI thread.
 */
package otg.thonhotel

import android.view.WindowManager

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SoftInputModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {


    @ReactMethod
    fun setAdjustPan() {
        val activity = currentActivity ?: return
        activity.runOnUiThread {
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    @ReactMethod
    fun setAdjustResize() {
        val activity = currentActivity ?: return
        activity.runOnUiThread {
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

    }

    override fun getName(): String {
        return "SoftInputModule"
    }
}
