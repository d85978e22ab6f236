package app.reference

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

/**
 * Custom Contract implementation to allow passing [Parcelable] type inputs and outputs to an
 * [AppCompatActivity].
 *
 * An inherited class must be implemented for the input and output type corresponding to this
 * generic class.
 */
abstract class ParcelableResultContract<IN : Parcelable, OUT : Parcelable> internal constructor(
  private val activityClass: Class<out AppCompatActivity>,
  val unexpectedIntent: (String) -> OUT
) : ActivityResultContract<IN, OUT>() {
  override fun createIntent(context: Context, input: IN): Intent {
    return Intent(context, activityClass).apply {
      // Input goes under the same key that parseResult reads, so the launched activity must return
      // its result under this key too.
      putExtra(key, input)
    }
  }

  /**
   * Returns the desired output object [OUT] based on the result of the ActivityResult.
   *
   * @param resultCode The result code associated with the ActivityResult.
   * @param intent The [Intent] containing the result data wrapped in an [OUT] object.
   *
   * @return An [OUT] class containing the customized result data.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): OUT =
    intent?.getParcelableExtra<Parcelable>(key) as? OUT
      ?: unexpectedIntent("$this: received unexpected intent: $intent")

  /**
   * Shared key for both directions; a missing extra or one of another type falls back to
   * unexpectedIntent.
   */
  companion object {
    @JvmStatic
    val key =
      "ResultContractInputOutputParsingKey"
  }
}
