// Stand-in for Google Play services' wallet pay button (stubs/): a plain placeholder button with a
// word on it that keeps the options it was initialized with.
package com.google.android.gms.wallet.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.Button

class ButtonOptions private constructor(
  val allowedPaymentMethods: String?,
  val buttonType: Int,
  val buttonTheme: Int,
  val cornerRadius: Int,
) {
  class Builder internal constructor() {
    private var allowedPaymentMethods: String? = null
    private var buttonType = 1
    private var buttonTheme = 1
    private var cornerRadius = 0
    fun setAllowedPaymentMethods(json: String) = apply { allowedPaymentMethods = json }
    fun setButtonType(type: Int) = apply { buttonType = type }
    fun setButtonTheme(theme: Int) = apply { buttonTheme = theme }
    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun build() = ButtonOptions(allowedPaymentMethods, buttonType, buttonTheme, cornerRadius)
  }

  companion object {
    @JvmStatic
    fun newBuilder() = Builder()
  }
}

class PayButton(context: Context) : Button(context) {
  var options: ButtonOptions? = null
    private set

  fun initialize(options: ButtonOptions) {
    this.options = options
    text = "Pay"
    setTextColor(Color.WHITE)
    // Only cornerRadius is drawn: buttonType and buttonTheme are kept but never shown, while the
    // real button draws its Google Pay look from them.
    background = GradientDrawable().apply {
      setColor(Color.BLACK)
      cornerRadius = options.cornerRadius.toFloat()
    }
  }

  override fun toString() = "PayButton(" + options?.run {
    "allowedPaymentMethods=$allowedPaymentMethods, buttonType=$buttonType, buttonTheme=$buttonTheme, cornerRadius=$cornerRadius"
  } + ")"
}
