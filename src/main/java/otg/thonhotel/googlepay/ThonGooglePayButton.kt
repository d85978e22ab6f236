/*
 * Wraps a Google Pay PayButton in a FrameLayout for React Native. Props set on the view are read
 * when initialize builds fresh ButtonOptions, and that call swaps out any earlier PayButton. Taps
 * on the inner button are passed on to this view's parent. React Native drives layout itself, so
 * requestLayout also posts a manual measure and layout at the current size, which lets the inner
 * button size itself.
 */
package otg.thonhotel.googlepay

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.wallet.button.ButtonOptions
import com.google.android.gms.wallet.button.PayButton
import org.json.JSONArray

class ThonGooglePayButton(context: ThemedReactContext) : FrameLayout(context) {
  private val reactContext: ThemedReactContext = context
  private var button: PayButton? = null

  /**
   * Must be set before initialize runs, because buildButtonOptions reads it.
   */
  lateinit var allowedPaymentMethods: ReadableArray
  private var type: Int = 1
  private var theme: Int = 1
  /**
   * In density-independent pixels: at density 2.0 the default 8 becomes 16 px.
   */
  var cornerRadius: Int = 8
  private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { requestLayout() }

  fun initialize() {
    // Removing the old button first keeps a single PayButton child, however many times initialize
    // is called.
    button?.let { existingButton ->
      removeView(existingButton)
    }

    button = configureGooglePayButton()
    addView(button)

    // One listener however often initialize runs.
    viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
  }

  private fun configureGooglePayButton(): PayButton {
    val payButton = PayButton(reactContext)
    payButton.initialize(buildButtonOptions())
    payButton.setOnClickListener {
      this.parent
        .let {
          it as? View
        }
        .run {
          // Inside run, this is the parent cast to View, so a successful cast makes the parent
          // handle the click.
          if (this != null) {
            performClick()
          } else {
            Log.e("ThonGooglePayReactNative", "Unable to find parent of ThonGooglePayButton.")
          }
        }
    }
    return payButton
  }

  private fun buildButtonOptions(): ButtonOptions {
    return ButtonOptions.newBuilder()
      .setAllowedPaymentMethods(JSONArray(allowedPaymentMethods.toArrayList()).toString())
      .setButtonType(type)
      .setButtonTheme(theme)
      .setCornerRadius(PixelUtil.toPixelFromDIP(cornerRadius.toDouble()).toInt())
      .build()
  }

  /**
   * Each layout request also schedules mLayoutRunnable on the view's message queue.
   */
  override fun requestLayout() {
    super.requestLayout()
    post(mLayoutRunnable)
  }

  // Forces a measure and layout pass using the view's current bounds.
  private val mLayoutRunnable = Runnable {
    measure(
      MeasureSpec.makeMeasureSpec(
        width,
        MeasureSpec.EXACTLY,
      ),
      MeasureSpec.makeMeasureSpec(
        height,
        MeasureSpec.EXACTLY,
      ),
    )
    layout(left, top, right, bottom)
  }
}
