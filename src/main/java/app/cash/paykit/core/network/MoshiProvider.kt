package app.cash.paykit.core.network

import app.cash.paykit.core.models.pii.PiiString
import app.cash.paykit.core.network.adapters.InstantAdapter
import app.cash.paykit.core.network.adapters.PiiStringClearTextAdapter
import app.cash.paykit.core.network.adapters.PiiStringRedactAdapter
import com.squareup.moshi.Moshi
import kotlinx.datetime.Instant

object MoshiProvider {
  /**
   * Provides the default Moshi instance.
   *
   * @param redactPiiStrings If this value is true, all PiiStrings are written redacted. Otherwise
   * they are written as clear text.
   */
  fun provideDefault(redactPiiStrings: Boolean = false): Moshi {
    // Instant is always handled by InstantAdapter; only the PiiString adapter depends on the flag.
    val builder = Moshi.Builder()
        .add(Instant::class.java, InstantAdapter())
    // Exactly one PiiString adapter is registered, so the choice applies to every PiiString this
    // instance writes.
    if (redactPiiStrings) {
      builder.add(PiiString::class.java, PiiStringRedactAdapter())
    } else {
      builder.add(PiiString::class.java, PiiStringClearTextAdapter())
    }
    return builder.build()
  }
}
