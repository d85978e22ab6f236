/*
 * Inflates four generated bindings into a FrameLayout and checks that each attaches its views
 * straight to that parent, so the binding's root is the parent itself. It also checks that bind()
 * on a parent lacking the views throws NullPointerException naming the first required view that is
 * missing.
 */
package com.adyen.checkout

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import com.adyen.checkout.onlinebankingcore.databinding.OnlineBankingViewBinding
import com.adyen.checkout.paybybankus.databinding.PayByBankUsViewBinding
import com.adyen.checkout.twint.action.databinding.ViewTwintActionBinding
import com.adyen.checkout.twint.databinding.TwintViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {
  /**
   * Material text input views need a MaterialComponents theme to inflate, hence the themed wrapper
   * around the application.
   */
  private val context = ContextThemeWrapper(
    RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light
  )
  private val inflater = LayoutInflater.from(context)
  /**
   * JUnit makes a new test instance per method, so each test inflates into, or binds against, an
   * empty parent.
   */
  private val parent = FrameLayout(context)

  @Test
  fun onlineBankingInflatesIntoItsParent() {
    val binding = OnlineBankingViewBinding.inflate(inflater, parent)
    assertSame(parent, binding.root)
    assertSame(parent, binding.textInputLayoutOnlineBanking.parent)
    // The dropdown is registered as the input layout's edit text, not merely placed inside it.
    assertSame(binding.autoCompleteTextViewOnlineBanking, binding.textInputLayoutOnlineBanking.editText)
    assertSame(parent, binding.textviewTermsAndConditions.parent)
  }

  @Test
  fun payByBankUsInflatesIntoItsParent() {
    val binding = PayByBankUsViewBinding.inflate(inflater, parent)
    assertSame(parent, binding.root)
    listOf(binding.imageViewLogo, binding.recyclerViewBrandList, binding.textViewDisclaimerBody,
      binding.textViewDisclaimerHeader, binding.textViewTitle).forEach { assertSame(parent, it.parent) }
  }

  @Test
  fun twintInflatesIntoItsParent() {
    val binding = TwintViewBinding.inflate(inflater, parent)
    assertSame(parent, binding.root)
    assertSame(parent, binding.switchStorePaymentMethod.parent)
  }

  @Test
  fun twintActionInflatesIntoItsParent() {
    val binding = ViewTwintActionBinding.inflate(inflater, parent)
    assertSame(parent, binding.root)
    assertSame(parent, binding.fragmentContainer.parent)
  }

  @Test
  fun bindNamesTheFirstMissingView() {
    // Runs a bind expected to throw and returns the exception's message.
    fun missing(bind: () -> Unit) = assertThrows(NullPointerException::class.java, bind).message
    // The id is named as package:id/name under the app's own package.
    assertEquals("Missing required view with ID: otg.thonhotel:id/autoCompleteTextView_onlineBanking",
      missing { OnlineBankingViewBinding.bind(parent) })
    assertEquals("Missing required view with ID: otg.thonhotel:id/switch_storePaymentMethod",
      missing { TwintViewBinding.bind(parent) })
    assertEquals("Missing required view with ID: otg.thonhotel:id/fragmentContainer",
      missing { ViewTwintActionBinding.bind(parent) })
    // With the logo present, the first missing view becomes the brand list, which shows the check
    // goes view by view.
    parent.addView(ImageView(context).apply { id = com.adyen.checkout.paybybankus.`R$id`.imageView_logo })
    assertEquals("Missing required view with ID: otg.thonhotel:id/recyclerView_brandList",
      missing { PayByBankUsViewBinding.bind(parent) })
  }
}
